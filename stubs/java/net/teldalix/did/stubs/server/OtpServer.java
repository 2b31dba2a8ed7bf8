// Stand-in for the authentication server's OTP check (the real server is not available here): it
// accepts a device's time-based token (RFC 6238, HMAC-SHA1) or challenge-question token (RFC 6287
// OCRA, suite OCRA-1:HOTP-SHA1-<size>:QA<question length>-T<step>) for the current or the previous
// time step, from the seed, size and time step it issued to the device.
package net.teldalix.did.stubs.server;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class OtpServer {

    private OtpServer() {
    }

    public static boolean acceptsToken(DeviceRecord device, String token) {
        long step = currentStep(device);
        return otp(device, null, step).equals(token) || otp(device, null, step - 1).equals(token);
    }

    public static boolean acceptsChallengeToken(DeviceRecord device, String question, String token) {
        long step = currentStep(device);
        return otp(device, question, step).equals(token) || otp(device, question, step - 1).equals(token);
    }

    private static long currentStep(DeviceRecord device) {
        return System.currentTimeMillis() / 1000 / device.tokenTimeStepSize;
    }

    /**
     * HOTP truncation of the HMAC of the step counter, prefixed for a question by the OCRA suite,
     * a zero byte and the question padded with zeros to 128 bytes.
     */
    private static String otp(DeviceRecord device, String question, long step) {
        ByteBuffer input;
        if (question == null) {
            input = ByteBuffer.allocate(8);
        } else {
            int seconds = device.tokenTimeStepSize;
            String timeStep = seconds < 60 ? seconds + "S" : seconds % 3600 == 0 ? seconds / 3600 + "H" : seconds / 60 + "M";
            byte[] suite = String.format(Locale.US, "OCRA-1:HOTP-SHA1-%d:QA%02d-T%s", device.tokenSize,
                    question.length(), timeStep).getBytes(StandardCharsets.US_ASCII);
            input = ByteBuffer.allocate(suite.length + 1 + 128 + 8);
            input.put(suite).put((byte) 0).put(question.getBytes(StandardCharsets.US_ASCII));
            input.position(suite.length + 1 + 128);
        }
        input.putLong(step);
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(Envelope.fromHex(device.tokenSeed), "RAW"));
            byte[] hash = mac.doFinal(input.array());
            int offset = hash[hash.length - 1] & 0xf;
            int binary = ByteBuffer.wrap(hash, offset, 4).getInt() & 0x7fffffff;
            String digits = String.valueOf(binary % (long) Math.pow(10, device.tokenSize));
            return "0".repeat(device.tokenSize - digits.length()) + digits;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
