/*
 * Checked, so every caller of rsaDecrypt, such as readTimeStepSize, must catch or declare it.
 */
package com.cyxtera.did.sdk.encryptor.legacy.api;

/**
 * Raised when RSA content cannot be decrypted.
 */
public class RsaException extends Exception {

    public RsaException(String message) {
        super(message);
    }
}
