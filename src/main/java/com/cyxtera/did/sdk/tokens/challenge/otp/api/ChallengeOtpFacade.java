/*
 * Turns a token's hex seed, size and time step, plus a question supplied by the app, into a
 * one-time code. The public method validates the input, reports a bad value through one of the two
 * callbacks, builds the OCRA suite and the step counter, and calls generateOcra, which uses
 * hexToBytes for the HMAC key. Nothing is kept between calls.
 */
package com.cyxtera.did.sdk.tokens.challenge.otp.api;

import java.math.BigInteger;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Challenge-response OTP of RFC 6287 (OCRA) over an alphanumeric question and the current time
 * step.
 */
public class ChallengeOtpFacade {

    private static final int QUESTION_BYTES = 128;

    /**
     * The suite is OCRA-1:HOTP-SHA1-<token size>:QA<question length>-T<time step>, e.g.
     * "OCRA-1:HOTP-SHA1-6:QA08-T30S" for a 6-digit token with a 30 s step and an 8-character
     * question. The question must be 4 to 64 letters or digits, or onClientArgumentsErrors is
     * told; the seed must be hex, the size 4 to 10 and the step 1-59 s, 1-59 min or 1-48 h, or
     * onServerParametersErrors is told. Either way "" is returned, never null.
     */
    public String generateOtpTokenFromAlphaNumericChallengeQuestion(ChallengeOtpParameters parameters,
                                                                     OnServerParametersErrors onServerParametersErrors,
                                                                     OnClientArgumentsErrors onClientArgumentsErrors)
            throws InvalidKeyException, NoSuchAlgorithmException {
        String question = parameters.getQuestion();
        String seed = parameters.getSeed();
        int tokenSize = parameters.getTokenSize();
        String timeStep = getOcraTimeStep(parameters.getTimeStepSize());

        // Server values are checked before the question, so when both are bad only
        // onServerParametersErrors is told; a step of zero or less fails here through
        // getOcraTimeStep, which also keeps the division below from dividing by zero.
        if (seed == null || !seed.matches("[0-9a-fA-F]+") || tokenSize < 4 || tokenSize > 10 || timeStep == null) {
            onServerParametersErrors.onInvalidServerParameters(
                    "The token seed, size or time step is not valid for a challenge OTP");
            return "";
        }
        if (question == null || !question.matches("[A-Za-z0-9]{4,64}")) {
            onClientArgumentsErrors.onInvalidClientArguments(
                    "The challenge question must have 4 to 64 letters or digits");
            return "";
        }
        // Locale.US keeps the digits ASCII; %02d pads the question length, e.g. 8 gives "QA08".
        String ocraSuite = String.format(Locale.US, "OCRA-1:HOTP-SHA1-%d:QA%02d-T%s",
                tokenSize, question.length(), timeStep);
        // Milliseconds become seconds, then whole steps: 95,000 ms with a 30 s step gives 95 / 30
        // = 3. A null date throws NullPointerException here.
        long timeSteps = parameters.getDate().getTime() / 1000 / parameters.getTimeStepSize();
        return generateOcra(ocraSuite, seed, question, timeSteps);
    }

    /**
     * RFC 6287 time step granularity for a step in seconds, e.g. 30 gives "30S", 60 gives "1M";
     * null when the step has none.
     */
    private static String getOcraTimeStep(int seconds) {
        if (seconds <= 0) {
            return null;
        } else if (seconds < 60) {
            return seconds + "S";
        } else if (seconds % 60 == 0 && seconds / 60 < 60) {
            return seconds / 60 + "M";
        } else if (seconds % 3600 == 0 && seconds / 3600 <= 48) {
            return seconds / 3600 + "H";
        }
        return null;
    }

    /**
     * OCRA for a suite "OCRA-1:HOTP-<SHA1|SHA256|SHA512>-<digits>:QA<len>-T<step>": HMAC with the
     * hex seed over the suite, a zero byte, the question's ASCII padded with zeros to 128 bytes and
     * the 8-byte time step counter, truncated as in HOTP.
     */
    static String generateOcra(String ocraSuite, String seed, String question, long timeSteps)
            throws NoSuchAlgorithmException, InvalidKeyException {
        // For "OCRA-1:HOTP-SHA1-6:QA08-T30S" this gives {"HOTP", "SHA1", "6"}, so six digits and
        // HmacSHA1.
        String[] cryptoFunction = ocraSuite.split(":")[1].split("-");
        int digits = Integer.parseInt(cryptoFunction[2]);
        byte[] suite = ocraSuite.getBytes(StandardCharsets.US_ASCII);

        ByteBuffer dataInput = ByteBuffer.allocate(suite.length + 1 + QUESTION_BYTES + 8);
        dataInput.put(suite).put((byte) 0).put(question.getBytes(StandardCharsets.US_ASCII));
        // A new ByteBuffer is zero-filled, so skipping ahead pads the question out to 128 bytes;
        // the time counter then fills the last 8.
        dataInput.position(suite.length + 1 + QUESTION_BYTES);
        dataInput.putLong(timeSteps);

        Mac mac = Mac.getInstance("Hmac" + cryptoFunction[1]);
        mac.init(new SecretKeySpec(hexToBytes(seed), "RAW"));
        byte[] hash = mac.doFinal(dataInput.array());

        // Dynamic truncation: the low four bits of the last byte give an offset of 0 to 15, and
        // masking the top bit keeps the 31-bit value positive; with a 20-byte SHA-1 hash, offset +
        // 3 stays in range.
        int offset = hash[hash.length - 1] & 0xf;
        long binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        // Keeps the last digits and left-pads with zeros, e.g. 1234 with six digits gives
        // "001234".
        StringBuilder otp = new StringBuilder(Long.toString(binary % BigInteger.TEN.pow(digits).longValue()));
        while (otp.length() < digits) {
            otp.insert(0, '0');
        }
        return otp.toString();
    }

    /**
     * Same reading as the TOTP seed: an odd length gets a leading zero.
     */
    private static byte[] hexToBytes(String hex) {
        // The "10" prefix makes the first byte non-zero so BigInteger keeps leading zero bytes,
        // and that byte is then dropped: "00ff" gives {0x00, 0xff}, while "abc" reads as 0x010abc
        // and gives {0x0a, 0xbc}.
        byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
        byte[] ret = new byte[bArray.length - 1];
        System.arraycopy(bArray, 1, ret, 0, ret.length);
        return ret;
    }
}
