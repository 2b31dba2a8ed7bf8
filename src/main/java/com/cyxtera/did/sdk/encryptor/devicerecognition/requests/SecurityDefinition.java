/*
 * The nested entity is created along with the object, so callers can set modulus and exponent
 * without a null check.
 */
package com.cyxtera.did.sdk.encryptor.devicerecognition.requests;

/**
 * The device's RSA public key, as decimal strings.
 */
public class SecurityDefinition {

    public RsaPublicKeyEntity rsaPublicKeyEntity = new RsaPublicKeyEntity();

    public static class RsaPublicKeyEntity {
        public String modulus;
        public String exponent;
    }
}
