/*
 * Key files are addressed by a client or account id plus a file name, so a key is read back with
 * the same pair it was saved under; RecoverSoftOTPLifetimeCallback does this with the clientId and
 * fixed file names. The AES methods without a key argument are the ones the token store uses for
 * stored tokens. In the lifetime request the calls run in order: a random AES key, a signature
 * over the plain JSON, AES encryption of that JSON, then RSA encryption of the AES key. Only
 * rsaDecrypt declares a checked failure.
 */
package com.cyxtera.did.sdk.encryptor.legacy.api;

import com.cyxtera.did.sdk.encryptor.model.AccountPairKey;

import java.security.Key;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

/**
 * AES (hex), RSA (PKCS#1, Base64) and SHA1withRSA operations, and the key files of each account.
 */
public interface GeneralEncryptor {

    String generateRandomAESkey();

    String encryptAESData(String dataToEncrypt, String key);

    String encryptAESData(String dataToEncrypt);

    byte[] encryptAESData(byte[] dataToEncrypt, String key);

    String decryptAESData(String toDecrypt, String key);

    String decryptAESData(String toDecrypt);

    AccountPairKey getRSAPairKey(int keySize);

    void createRSAPairKey(boolean protectKeys, AccountPairKey keys, String clientID,
                          String privateKeyFileName, String publicKeyFileName);

    void createRSAPairKey(boolean protectKeys, RSAPrivateKey prvDeviceKey, RSAPublicKey pblDeviceKey,
                          String clientID, String privateKeyFileName, String publicKeyFileName);

    void saveRSAKey(String clientID, String fileName, String pblExponent, String pblModulus);

    void saveDSAKey(String clientName, String fileName, String prvXY, String prvP, String prvQ, String prvG);

    RSAPublicKey readRSAPublicKeyFromFile(String clientName, String publicKeyFileName);

    RSAPrivateKey readRSAPrivateKeyFromFile(String accountID, String privateKeyFileName);

    DSAPublicKey readDSAPublicKeyFromFile(String clientName, String publicKeyFileName);

    boolean removeKey(String clientName, String fileName);

    String rsaEncrypt(String content, Key rsaKey);

    String rsaDecrypt(String encryptedContent, Key privateRSAKey) throws RsaException;

    String rsaSigning(String content, RSAPrivateKey prvRSAKey);

    byte[] rsaSigning(byte[] content, RSAPrivateKey prvRSAKey);

    boolean rsaValidateSigning(String signature, String content, RSAPublicKey pblRSAKey);

    String getHashMD5(String plainText);
}
