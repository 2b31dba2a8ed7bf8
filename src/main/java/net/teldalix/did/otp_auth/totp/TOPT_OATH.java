/*
 * generateTOTP turns key and counter into bytes, hashes the counter with the key, takes 31 bits
 * from the hash at an offset the hash itself selects, and keeps the requested number of low
 * decimal digits. The class has only static methods, and the private constructor blocks instances.
 */
package net.teldalix.did.otp_auth.totp;

import java.math.BigInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * TOTP of RFC 6238 with HMAC-SHA1: hex seed, hex time step counter, decimal number of digits.
 */
public class TOPT_OATH {

    private static final int[] DIGITS_POWER = {1, 10, 100, 1000, 10000, 100000, 1000000, 10000000, 100000000, 1000000000};

    private TOPT_OATH() {
    }

    public static String generateTOTP(String key, String time, String returnDigits) {
        int codeDigits = Integer.decode(returnDigits);
        StringBuilder counter = new StringBuilder(time);
        // Left-pads with zeros to 16 hex digits, the 8-byte counter that gets hashed, e.g. "1"
        // becomes "0000000000000001".
        while (counter.length() < 16) {
            counter.insert(0, '0');
        }
        byte[] hash = hmacSha1(hexStrToBytes(key), hexStrToBytes(counter.toString()));
        // The low 4 bits of the last byte give an offset of 0 to 15, and the 20-byte SHA-1 result
        // always has room for the 4 bytes read from that offset.
        int offset = hash[hash.length - 1] & 0xf;
        // Masking the top byte with 0x7f drops the sign bit, so the value is never negative.
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        // Keeps the low codeDigits digits, e.g. 1234567890 with 6 digits gives 567890; with 10 or
        // more digits the whole value is kept.
        long otp = codeDigits < DIGITS_POWER.length ? binary % DIGITS_POWER[codeDigits] : binary;
        StringBuilder result = new StringBuilder(Long.toString(otp));
        // Restores leading zeros lost by Long.toString, e.g. 1234 with 6 digits becomes "001234".
        while (result.length() < codeDigits) {
            result.insert(0, '0');
        }
        return result.toString();
    }

    private static byte[] hmacSha1(byte[] keyBytes, byte[] text) {
        try {
            Mac hmac = Mac.getInstance("HmacSHA1");
            hmac.init(new SecretKeySpec(keyBytes, "RAW"));
            return hmac.doFinal(text);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hexStrToBytes(String hex) {
        // BigInteger drops leading zero bytes, so the extra leading byte 0x10 holds their place
        // and is cut off below, e.g. "00ff" yields bytes 00 ff.
        byte[] bArray = new BigInteger("10" + hex, 16).toByteArray();
        byte[] ret = new byte[bArray.length - 1];
        System.arraycopy(bArray, 1, ret, 0, ret.length);
        return ret;
    }
}
