/*
 * Exercises EncryptHelper directly, with singletons cleared before each test. The tests build the
 * same k, m, s envelope an answer uses and check that only the right keys open and verify it. They
 * also check that random AES keys do not repeat, that RSA encryption refuses over-long text, and
 * that key pairs written with different first arguments are read back side by side by account ID.
 */
package net.teldalix.did.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashSet;
import java.util.Set;

import net.teldalix.did.SdkTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EncryptHelperTest {

    @Before
    public void resetSingletons() throws Exception {
        SdkTestSupport.resetSingletons();
    }

    @Test
    public void envelopeOpensOnlyWithTheReceiversKeyAndVerifiesTheSender() throws Exception {
        EncryptHelper encryptor = new EncryptHelper(RuntimeEnvironment.getApplication());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair device = generator.generateKeyPair();
        KeyPair server = generator.generateKeyPair();
        String json = "{\"transactionId\":\"42\"}";

        // k wraps the AES key for the server's key pair, m is the JSON under that AES key, and s
        // is the device's signature over the plain JSON.
        String aesKey = encryptor.generateRandomAESkey();
        String k = encryptor.rsaEncrypt(aesKey, server.getPublic());
        String m = encryptor.encryptAESData(json, aesKey);
        String s = encryptor.rsaSigning(json, (RSAPrivateKey) device.getPrivate());

        String openedKey = encryptor.rsaDecrypt(k, server.getPrivate());
        assertEquals(json, encryptor.decryptAESData(m, openedKey));
        assertTrue(encryptor.rsaValidateSigning(s, json, (RSAPublicKey) device.getPublic()));

        // Failures come back as null or false rather than as exceptions: the device's private key
        // cannot open k, a new random key cannot decrypt m, and the server's public key does not
        // verify the device signature.
        assertNull(encryptor.rsaDecrypt(k, device.getPrivate()));
        assertNull(encryptor.decryptAESData(m, encryptor.generateRandomAESkey()));
        assertFalse(encryptor.rsaValidateSigning(s, json, (RSAPublicKey) server.getPublic()));
    }

    @Test
    public void messageKeysDoNotRepeat() {
        Context context = RuntimeEnvironment.getApplication();
        // The fingerprint is then taken once.
        context.getSharedPreferences("preferences", 0).edit().putInt("fingerprint_valid", 1).commit();
        EncryptHelper encryptor = new EncryptHelper(context);
        Set<String> keys = new HashSet<>();
        // 2000 keys with no duplicate among them; the set would come out smaller if any key
        // appeared twice.
        for (int i = 0; i < 2000; i++) {
            keys.add(encryptor.generateRandomAESkey());
        }
        assertEquals(2000, keys.size());
    }

    @Test
    public void aMessageTooLongForTheKeyIsNotEncrypted() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // 246 'a' characters, which is 246 bytes in ASCII; a 2048-bit key has a 256-byte modulus,
        // and rsaEncrypt is expected to return null rather than throw for this length.
        String content = new String(new char[246]).replace('\0', 'a');

        assertNull(new EncryptHelper(RuntimeEnvironment.getApplication()).rsaEncrypt(content, generator.generateKeyPair().getPublic()));
    }

    @Test
    public void keysStoredProtectedStayReadableAfterOthersAreStoredUnprotected() throws Exception {
        EncryptHelper encryptor = new EncryptHelper(RuntimeEnvironment.getApplication());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair bank = generator.generateKeyPair();
        KeyPair shop = generator.generateKeyPair();

        // Bank-1 is written with true and Shop-2 with false as the first argument, after it; both
        // IDs follow the name-date form QRCodeAuthController builds.
        encryptor.createRSAPairKey(true, (RSAPrivateKey) bank.getPrivate(), (RSAPublicKey) bank.getPublic(), "Bank-1", "DevicePrivateKeyFileName", "DevicePublicKeyFileName");
        encryptor.createRSAPairKey(false, (RSAPrivateKey) shop.getPrivate(), (RSAPublicKey) shop.getPublic(), "Shop-2", "DevicePrivateKeyFileName", "DevicePublicKeyFileName");

        assertEquals(bank.getPublic(), encryptor.readRSAPublicKeyFromFile("Bank-1", "DevicePublicKeyFileName"));
        // The private key is compared by its exponent only, while the public keys are compared
        // whole with equals.
        assertEquals(((RSAPrivateKey) bank.getPrivate()).getPrivateExponent(), encryptor.readRSAPrivateKeyFromFile("Bank-1", "DevicePrivateKeyFileName").getPrivateExponent());
        assertEquals(shop.getPublic(), encryptor.readRSAPublicKeyFromFile("Shop-2", "DevicePublicKeyFileName"));
    }
}
