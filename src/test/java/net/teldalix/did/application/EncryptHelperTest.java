package net.teldalix.did.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptHelperTest {

    @Test
    public void envelopeOpensOnlyWithTheReceiversKeyAndVerifiesTheSender() throws Exception {
        EncryptHelper encryptor = new EncryptHelper(RuntimeEnvironment.getApplication());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair device = generator.generateKeyPair();
        KeyPair server = generator.generateKeyPair();
        String json = "{\"transactionId\":\"42\"}";

        String aesKey = encryptor.generateRandomAESkey();
        String k = encryptor.rsaEncrypt(aesKey, server.getPublic());
        String m = encryptor.encryptAESData(json, aesKey);
        String s = encryptor.rsaSigning(json, (RSAPrivateKey) device.getPrivate());

        String openedKey = encryptor.rsaDecrypt(k, server.getPrivate());
        assertEquals(json, encryptor.decryptAESData(m, openedKey));
        assertTrue(encryptor.rsaValidateSigning(s, json, (RSAPublicKey) device.getPublic()));

        assertNull(encryptor.rsaDecrypt(k, device.getPrivate()));
        assertNull(encryptor.decryptAESData(m, encryptor.generateRandomAESkey()));
        assertFalse(encryptor.rsaValidateSigning(s, json, (RSAPublicKey) server.getPublic()));
    }
}
