// Stand-in for the authentication server's message protection (the real server is not available
// here): the envelope formats of the SDK's EncryptHelper, on plain java.* / javax.crypto. k = the
// AES key (lowercase hex) encrypted with RSA/ECB/PKCS1Padding, Base64; m = the JSON encrypted with
// the "AES" default transformation, lowercase hex; s = SHA1withRSA signature of the JSON, Base64.
package net.teldalix.did.stubs.server;

import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class Envelope {

    private static final SecureRandom RANDOM = new SecureRandom();

    private Envelope() {
    }

    /**
     * A new 128-bit AES key as 32 lowercase hex characters, the size the SDK makes.
     */
    public static String newAesKey() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        return toHex(key);
    }

    public static String aesEncrypt(String text, String hexKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(fromHex(hexKey), "AES"));
            return toHex(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when the text can't be decrypted with the key.
     */
    public static String aesDecrypt(String hexText, String hexKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(fromHex(hexKey), "AES"));
            return new String(cipher.doFinal(fromHex(hexText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String rsaEncrypt(String text, PublicKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Null when the text can't be decrypted with the key.
     */
    public static String rsaDecrypt(String base64Text, PrivateKey key) {
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(base64Text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    public static String sign(String text, PrivateKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The SDK's signatures carry line breaks, which the MIME decoder skips. False for any failure.
     */
    public static boolean verify(String base64Signature, String text, PublicKey key) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getMimeDecoder().decode(base64Signature));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Seals the JSON for its reader: k with the reader's public key, s with the writer's private
     * key.
     */
    public static Map<String, String> seal(String json, PublicKey readerKey, PrivateKey writerKey) {
        String aesKey = newAesKey();
        Map<String, String> envelope = new LinkedHashMap<>();
        envelope.put("k", rsaEncrypt(aesKey, readerKey));
        envelope.put("m", aesEncrypt(json, aesKey));
        envelope.put("s", sign(json, writerKey));
        return envelope;
    }

    /**
     * The JSON of the envelope, or null when k or m can't be decrypted with the reader's key or s
     * is not the writer's signature of it.
     */
    public static String open(String k, String m, String s, PrivateKey readerKey, PublicKey writerKey) {
        if (k == null || m == null || s == null) {
            return null;
        }
        String aesKey = rsaDecrypt(k, readerKey);
        String json = aesKey == null ? null : aesDecrypt(m, aesKey);
        return json != null && verify(s, json, writerKey) ? json : null;
    }

    public static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }

    public static byte[] fromHex(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
