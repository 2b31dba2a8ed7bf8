/*
 * Read by Gson from the registration answer. storeServerKeys encrypts each string with the
 * fingerprint key and files the RSA and DSA parts under the client id.
 */
package net.teldalix.did.common.registration.payload.response;

/**
 * The server's keys, as decimal strings: its RSA public key and its DSA signing public key.
 */
public class SecurityDefinition {

    public RsaPublicKeyEntity rsaPublicKeyEntity;
    public DsaPublicKeyEntity dsaPublicKeyEntity;

    public static class RsaPublicKeyEntity {
        public String modulus;
        public String exponent;
    }

    public static class DsaPublicKeyEntity {
        public String y;
        public String p;
        public String q;
        public String g;
    }
}
