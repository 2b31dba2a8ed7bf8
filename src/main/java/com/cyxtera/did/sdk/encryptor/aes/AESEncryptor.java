/*
 * Encrypts text with AES under a key given as hex and writes the ciphertext as lowercase hex, and
 * decrypts that form back. The instance holds only the key; the static decrypt lets a caller pass
 * another key without building an instance.
 */
package com.cyxtera.did.sdk.encryptor.aes;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with a hex key and hex text, the format of EncryptHelper. A failed decrypt gives null.
 */
public class AESEncryptor {

    private final String key;

    private AESEncryptor(String key) {
        this.key = key;
    }

    public static AESEncryptor getInstance(String key) {
        return new AESEncryptor(key);
    }

    public String encryptAESData(String dataToEncrypt) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(toBytes(key), "AES"));
            byte[] encrypted = cipher.doFinal(dataToEncrypt.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder();
            for (byte b : encrypted) {
                // %02x on a byte writes two digits even for negative values, e.g. -1 gives "ff",
                // so the output is always twice the ciphertext length.
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception e) {
            // Failures here, such as a key that is not 16, 24 or 32 bytes long, are rethrown
            // unchecked, while the decrypt below turns any failure into null.
            throw new RuntimeException(e);
        }
    }

    public String decryptAESData(String toDecrypt) {
        return decryptAESData(toDecrypt, key);
    }

    public static String decryptAESData(String toDecrypt, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(toBytes(key), "AES"));
            return new String(cipher.doFinal(toBytes(toDecrypt)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Reads two hex digits per byte, e.g. "0a1b" gives {0x0a, 0x1b}; an odd trailing digit is
     * dropped, and a non-hex pair throws NumberFormatException.
     */
    private static byte[] toBytes(String s) {
        byte[] bts = new byte[s.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bts;
    }
}
