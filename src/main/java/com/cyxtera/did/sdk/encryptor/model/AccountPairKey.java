/*
 * Mutable public specs, both null until set; getRSAPairKey returns one and createRSAPairKey takes
 * one.
 */
package com.cyxtera.did.sdk.encryptor.model;

import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * RSA key pair of an account, as key specs.
 */
public class AccountPairKey {
    public RSAPublicKeySpec pblKey;
    public RSAPrivateKeySpec prvKey;
}
