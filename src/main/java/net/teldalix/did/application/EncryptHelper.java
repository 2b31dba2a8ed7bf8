/*
 * Creates RSA and DSA key pairs, stores their numbers as decimal text in serialized app-private
 * files, reads them back into keys, and offers AES, RSA, DSA and MD5 helpers around them. When a
 * pair is created with protection on, each value is first AES-encrypted under the device
 * fingerprint and hex-encoded. A "protectKeys-" flag for each file is committed before the files
 * are written. Readers look up that flag by the same composed name to decide whether to decrypt,
 * so a file must be read with the client and file names it was created with. RSA files take an
 * optional client prefix, while DSA files always get one, even an empty one. Most failures are
 * printed or logged and come back as null, false or an unset result, but the AES encrypt methods
 * throw.
 */
package net.teldalix.did.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.encryptor.model.AccountPairKey;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.teldalix.did.dependencyinjection.SdkInjector;

/**
 * Stores key material as app-private files. A "protectKeys-" flag per key file in the "preferences"
 * SharedPreferences file tells whether its contents are decrypted with the device fingerprint;
 * files without one follow the "protectKeys" flag.
 */
@Deprecated
public class EncryptHelper implements GeneralEncryptor {

    /**
     * Used both to open key files in the app's private files directory and to reach SdkInjector
     * for the device fingerprint.
     */
    private Context myContext;
    /**
     * The store that isKeyFileProtected reads, holding the per-file "protectKeys-" flags and the
     * "protectKeys" fallback flag.
     */
    private SharedPreferences prefs;
    /**
     * Shared by the three pair creators; each one puts its flags and commits in the same call, so
     * no puts are left pending between calls.
     */
    private SharedPreferences.Editor editor;

    /**
     * One editor is created here and reused by every method that writes the "protectKeys-" flags.
     */
    public EncryptHelper(Context context) {
        this.myContext = context;
        // Opened once, so each later flag write and read in this class goes to this same file.
        this.prefs = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        this.editor = prefs.edit();
    }

    /**
     * Builds a new DeviceRecognition on each call and returns its fingerprint unchanged. The AES
     * and key-file methods do the same lookup inline and use that string as a hex AES key.
     */
    public String getFingerprint() {
        DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
        return device.getDeviceFingerprintKey();
    }

    /**
     * Returns 32 lowercase hex chars, the MD5 of the fingerprint plus a random suffix. Those 32
     * chars decode to 16 bytes in encryptAESData, so the result works there as an AES-128 key.
     */
    public String generateRandomAESkey() {
        //Get fingerprint key from device
        DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();

        // The fingerprint is followed by a 40-char hex SHA-1 of 20 random bytes, so two calls on
        // the same device give different keys.
        String initialKey = device.getDeviceFingerprintKey() + getSecureRandom();

        // MD5 gives 16 bytes, and getHashMD5 writes two hex digits for each, 32 chars in all.
        return getHashMD5(initialKey);
    }

    /**
     * Returns the 40-char lowercase hex of a SHA-1 over fresh random bytes, or null if SHA-1 is
     * not available.
     */
    private String getSecureRandom() {
        String number = null;
        try {
            SecureRandom prng = new SecureRandom();
            // 20 random bytes, so the key is as hard to guess as a random 128-bit one.
            byte[] randomNum = new byte[20];
            prng.nextBytes(randomNum);

            //Generate SHA1 hashing
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            byte[] result = sha.digest(randomNum);
            // SHA-1 yields 20 bytes here, so hexEncode makes 40 chars.
            number = hexEncode(result);
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        }
        return number;
    }

    /**
     * Writes two lowercase hex digits per byte, high nibble first, with no separator. The masks
     * remove the sign of the promoted byte: 0x0A gives "0a" and -1 gives "ff".
     */
    private String hexEncode(byte[] input) {
        StringBuilder result = new StringBuilder();
        char[] digits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
        for (int idx = 0; idx < input.length; ++idx) {
            byte b = input[idx];
            result.append(digits[(b & 0xf0) >> 4]);
            result.append(digits[b & 0x0f]);
        }
        return result.toString();
    }

    /**
     * Encrypts the UTF-8 bytes of the text under the given hex key and returns the ciphertext as
     * lowercase hex. decryptAESData(String, String) reverses it with the same key.
     */
    public String encryptAESData(String dataToEncrypt, String key) {
        // The key is read as hex, two chars per byte, so it needs 32, 48 or 64 chars for a 16, 24
        // or 32 byte AES key. An odd trailing char is dropped by the halving. This parsing sits
        // outside the try, so a non-hex key throws NumberFormatException directly, not wrapped.
        byte[] bts = new byte[key.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte) Integer.parseInt(key.substring(2 * i, 2 * i + 2), 16);
        }
        try {
            Cipher CIPHER = Cipher.getInstance("AES");
            CIPHER.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bts, "AES"));
            byte[] buffer = CIPHER.doFinal(dataToEncrypt.getBytes("UTF-8"));
            // Each cipher byte becomes two chars, hence the doubled capacity.
            StringBuilder builder = new StringBuilder(buffer.length << 1);
            for (byte b : buffer) {
                // Pads values below 16 so each byte takes exactly two chars: 0x05 gives "05", not
                // "5". toBytes relies on this to split the text back every two chars.
                if ((b & 0xFF) < 16) {
                    builder.append('0');
                }
                builder.append(Long.toString(b & 0xFF, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            // Any failure here, such as a key length AES rejects, reaches the caller as an
            // unchecked RuntimeException rather than a null result.
            throw new RuntimeException(e);
        }
    }

    /**
     * Same key handling as the String overload, but it returns raw cipher bytes without hex
     * encoding. The result must be hex-encoded before either decryptAESData method can take it.
     */
    public byte[] encryptAESData(byte[] dataToEncrypt, String key) {
        byte[] bts = new byte[key.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte)Integer.parseInt(key.substring(2*i, 2*i+2), 16);
        }
        try {
            Cipher CIPHER = Cipher.getInstance("AES");
            CIPHER.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bts, "AES"));
            return CIPHER.doFinal(dataToEncrypt);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Works like encryptAESData(String, String) with the device fingerprint as the key, and
     * decryptAESData(String) reverses it. The fingerprint must be even-length hex of a valid AES
     * key length, or this throws.
     */
    public String encryptAESData(String dataToEncrypt) {
        //Get fingerprint key from device
        DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
        String key = device.getDeviceFingerprintKey();
        byte[] bts = new byte[key.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte)Integer.parseInt(key.substring(2*i, 2*i+2), 16);
        }
        try {
            Cipher CIPHER = Cipher.getInstance("AES");
            CIPHER.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bts, "AES"));
            byte[] buffer = CIPHER.doFinal(dataToEncrypt.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder(buffer.length << 1);
            for (byte b : buffer) {
                if ((b & 0xFF) < 16) {
                    builder.append('0');
                }
                builder.append(Long.toString(b & 0xFF, 16));
            }
            return builder.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Reverses the hex output of encryptAESData(String, String). Unlike the encrypt side, bad hex,
     * a bad key or a wrong key is caught and printed, and the method returns null.
     */
    public String decryptAESData(String toDecrypt, String key) {
        String decrypMensaje = null;
        //Make the string in bytes
        try {
            SecretKeySpec keySpec = new SecretKeySpec(toBytes(key), "AES");
            Cipher CIPHER = Cipher.getInstance("AES");
            //Descrypt the text
            CIPHER.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] buffer = CIPHER.doFinal(toBytes(toDecrypt));
            // Decodes with the platform default charset, which is UTF-8 on Android, the same
            // charset the encrypt methods use.
            decrypMensaje = new String(buffer);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // readDSAPublicKeyFromFile and readDSAPrivateKeyFromFile pass this straight to new
        // BigInteger, so a null here becomes an exception they catch, and they return a null key.
        return decrypMensaje;
    }

    /**
     * Reverses encryptAESData(String) using the fingerprint as the key. readRSAPublicKeyFromFile
     * and readRSAPrivateKeyFromFile use it to undo the protection applied by createRSAPairKey, and
     * get null back on any failure.
     */
    public String decryptAESData(String toDecrypt) {
        //Get fingerprint key from device
        DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
        String key = device.getDeviceFingerprintKey();

        String decrypMensaje = null;
        //Make the string in bytes
        try {
            SecretKeySpec keySpec = new SecretKeySpec(toBytes(key), "AES");
            Cipher CIPHER = Cipher.getInstance("AES");
            //Descrypt the text
            CIPHER.init(Cipher.DECRYPT_MODE, keySpec);

            byte[] buffer = CIPHER.doFinal(toBytes(toDecrypt));
            decrypMensaje = new String(buffer);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return decrypMensaje;
    }

    /**
     * This function converts a hex string into a byte[] Ex: "85" to [0x85]
     */
    private byte[] toBytes(String s) {
        // The halving drops a trailing odd char, so "abc" gives one byte 0xab. Each two-char slice
        // is parsed in base 16 and cast, so "ff" becomes byte -1.
        byte[] bts = new byte[s.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bts;
    }

    /**
     * This function create a pair key(public and private) necessary for RSA
     *
     * @param keySize size of the keys
     * @return AccountPairKey with the key specs
     */
    public AccountPairKey getRSAPairKey(int keySize) {
        AccountPairKey accountKey = new AccountPairKey();
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            // An unsupported size makes initialize throw an unchecked exception, which the catch
            // below also handles.
            kpg.initialize(keySize);
            KeyPair kp = kpg.genKeyPair();
            PublicKey publicRSAKey = kp.getPublic();
            PrivateKey privateRSAKey = kp.getPrivate();

            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // As specs, the modulus and exponents are BigIntegers, which createRSAPairKey writes
            // out as decimal text.
            accountKey.pblKey = keyFactory.getKeySpec(publicRSAKey, RSAPublicKeySpec.class);
            accountKey.prvKey = keyFactory.getKeySpec(privateRSAKey, RSAPrivateKeySpec.class);

        } catch (Exception e) {
            Log.e("PUSH_AUTH_API", "RSA key pair error");
            e.printStackTrace();
        }

        // On failure the object is still returned, with pblKey and prvKey as the AccountPairKey
        // constructor left them.
        return accountKey;
    }

    /**
     * Puts existing RSA keys into the same spec form getRSAPairKey produces, so they can go to
     * createRSAPairKey(boolean, AccountPairKey, ...). On failure the specs stay as the constructor
     * left them.
     */
    public AccountPairKey getAccountPairKey(RSAPublicKey rsaPublicKey, RSAPrivateKey rsaPrivateKey) {
        AccountPairKey accountKey = new AccountPairKey();
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");

            accountKey.pblKey = keyFactory.getKeySpec(rsaPublicKey, RSAPublicKeySpec.class);
            accountKey.prvKey = keyFactory.getKeySpec(rsaPrivateKey, RSAPrivateKeySpec.class);
        } catch (Exception e) {
            Log.e("PUSH_AUTH_API", "getting RSA key pair error");
            e.printStackTrace();
        }
        return accountKey;
    }

    /**
     * Turns a stored private spec, such as AccountPairKey.prvKey, back into a key, or returns null
     * if the factory rejects it.
     */
    public RSAPrivateKey getRSAPrivateKeySpecPrivateKey(RSAPrivateKeySpec keySpec) {
        KeyFactory fact;
        RSAPrivateKey privateKey = null;
        try {
            fact = KeyFactory.getInstance("RSA");
            privateKey = (RSAPrivateKey) fact.generatePrivate(keySpec);
        } catch (Exception e) {
            Log.e("PUSH_AUTH_API", "getting RSA key pair error");
            e.printStackTrace();
        }
        return privateKey;
    }

    /**
     * This function stores a key-pair necessary to encrypt/decrypt through RSA
     *
     * @param protectKeys        whether the keys are stored encrypted with the device fingerprint
     * @param keys               the key specs to store
     * @param clientID           prefix of the file names
     * @param privateKeyFileName file name of the private key
     * @param publicKeyFileName  file name of the public key
     */
    public void createRSAPairKey(boolean protectKeys, AccountPairKey keys, String clientID,
                                 String privateKeyFileName, String publicKeyFileName) {

        // commit() writes synchronously, and it happens before the files are written. It is not
        // undone if saving fails. Each file gets its own flag, so key files stored earlier are
        // still read the way they were written.
        this.editor.putBoolean(getProtectKeysTag(clientID, privateKeyFileName), protectKeys);
        this.editor.putBoolean(getProtectKeysTag(clientID, publicKeyFileName), protectKeys);
        this.editor.commit();

        try {
            RSAPublicKeySpec rsaPubKeySpec = keys.pblKey;
            RSAPrivateKeySpec rsaPrivKeySpec = keys.prvKey;

            // BigInteger.toString() gives base-10 text, which the readers parse back with new
            // BigInteger(String), also base 10.
            String prvModulus = rsaPrivKeySpec.getModulus().toString();
            String prvExponent = rsaPrivKeySpec.getPrivateExponent().toString();
            String pblModulus = rsaPubKeySpec.getModulus().toString();
            String pblExponent = rsaPubKeySpec.getPublicExponent().toString();

            if(protectKeys) {
                //Get fingerprint key from device
                DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
                // This one fingerprint string is the AES key for all four values. If it is not a
                // usable hex AES key, encryptAESData throws and the catch below logs it before
                // either file is written.
                String key = device.getDeviceFingerprintKey();

                //Encrypt keys
                pblModulus = encryptAESData(pblModulus, key);
                pblExponent = encryptAESData(pblExponent, key);
                prvModulus = encryptAESData(prvModulus, key);
                prvExponent = encryptAESData(prvExponent, key);
            }


            // saveRSAKey takes the exponent before the modulus whichever key it saves, and the
            // readers read the two values back in that order.
            saveRSAKey(clientID, privateKeyFileName, prvExponent, prvModulus);
            saveRSAKey(clientID, publicKeyFileName, pblExponent, pblModulus);


        } catch (Exception e) {
            Log.e("PUSH_AUTH_API", "RSA key pair error");
            e.printStackTrace();
        }
    }

    /**
     * This function stores a key-pair necessary to encrypt/decrypt through RSA
     *
     * @param protectKeys        whether the keys are stored encrypted with the device fingerprint
     * @param prvDeviceKey       the private key to store
     * @param pblDeviceKey       the public key to store
     * @param clientID           prefix of the file names
     * @param privateKeyFileName file name of the private key
     * @param publicKeyFileName  file name of the public key
     */
    public void createRSAPairKey(boolean protectKeys, RSAPrivateKey prvDeviceKey, RSAPublicKey pblDeviceKey,
                                 String clientID, String privateKeyFileName, String publicKeyFileName) {
        // Same flag rule as the AccountPairKey overload.
        this.editor.putBoolean(getProtectKeysTag(clientID, privateKeyFileName), protectKeys);
        this.editor.putBoolean(getProtectKeysTag(clientID, publicKeyFileName), protectKeys);
        this.editor.commit();

        try {
            // A null key throws NullPointerException here. The catch below logs it after the flags
            // were already committed.
            String prvModulus = prvDeviceKey.getModulus().toString();
            String prvExponent = prvDeviceKey.getPrivateExponent().toString();
            String pblModulus = pblDeviceKey.getModulus().toString();
            String pblExponent = pblDeviceKey.getPublicExponent().toString();

            if(protectKeys) {
                //Get fingerprint key from device
                DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
                String key = device.getDeviceFingerprintKey();

                //Encrypt keys
                pblModulus = encryptAESData(pblModulus, key);
                pblExponent = encryptAESData(pblExponent, key);
                prvModulus = encryptAESData(prvModulus, key);
                prvExponent = encryptAESData(prvExponent, key);

            }

            // The file layout matches the other overload, so the same two readers load files from
            // either one.
            saveRSAKey(clientID, privateKeyFileName, prvExponent, prvModulus);
            saveRSAKey(clientID, publicKeyFileName, pblExponent, pblModulus);

        } catch (Exception e) {
            Log.e("PUSH_AUTH_API", "RSA key pair error");
            e.printStackTrace();
        }
    }

    /**
     * The name of the flag of a key file: "protectKeys-" and the file name as saveRSAKey builds it.
     */
    private String getProtectKeysTag(String clientID, String fileName) {
        // Uses the same null-or-empty test as saveRSAKey and the RSA readers, so a tag pairs with
        // the file name those methods use. For example, clientID "acc" with "prv.key" gives
        // "protectKeys-acc-prv.key", and a null or empty clientID gives "protectKeys-prv.key".
        if (clientID != null && clientID.length() > 0) {
            fileName = String.format("%s-%s", clientID, fileName);
        }
        return "protectKeys-" + fileName;
    }

    /**
     * A file stored without its own flag follows the "protectKeys" flag, true when never written.
     */
    private boolean isKeyFileProtected(String protectKeysTag) {
        // The per-file flag wins. Only when it is missing does the global "protectKeys" flag
        // apply, and only when both are missing does true apply.
        return prefs.getBoolean(protectKeysTag, prefs.getBoolean("protectKeys", true));
    }

    /**
     * Writes the two strings as serialized String objects, exponent then modulus, into an
     * app-private file and replaces any file of that name. Errors are printed, not reported to the
     * caller.
     */
    public void saveRSAKey(String clientID, String fileName, String pblExponent, String pblModulus) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        // An empty clientID counts as none, so ("", "prv.key") writes "prv.key" while ("acc",
        // "prv.key") writes "acc-prv.key".
        if (clientID != null && clientID.length() > 0) {
            fileName = String.format("%s-%s", clientID, fileName);
        }

        try {

            fos = myContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            // The buffered bytes reach the file only when the stream is flushed, which happens
            // when oos is closed in the finally block.
            oos = new ObjectOutputStream(new BufferedOutputStream(fos));
            oos.writeObject(pblExponent);
            oos.writeObject(pblModulus);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    // Closing the object stream flushes it and closes the buffer and file stream
                    // beneath it, so the second close on fos has no further effect.
                    oos.close();
                    if (fos != null)
                        fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns null when the file is missing or unreadable, or when its text cannot be decrypted
     * and parsed.
     */
    public RSAPublicKey readRSAPublicKeyFromFile(String clientName, String publicKeyFileName) {
        RSAPublicKey publicKey = null;

        // When no flag was ever written, the file is treated as encrypted.
        boolean protectRSAKeys = isKeyFileProtected(getProtectKeysTag(clientName, publicKeyFileName));

        FileInputStream fis = null;
        ObjectInputStream ois = null;

        // The flag was looked up before this prefixing because getProtectKeysTag adds the prefix
        // itself. Looking it up after would give "protectKeys-acc-acc-pub.key", which is never
        // written, so the global flag would apply instead.
        if (clientName != null && clientName.length() > 0) {
            publicKeyFileName = String.format("%s-%s", clientName, publicKeyFileName);
        }

        try {
            fis = myContext.openFileInput(publicKeyFileName);
            ois = new ObjectInputStream(fis);
            // The read order matches saveRSAKey: exponent first, then modulus.
            String pblExponent = (String) ois.readObject();
            String pblModulus = (String) ois.readObject();

            if(protectRSAKeys) {
                // If decryptAESData returns null, new BigInteger below throws
                // NullPointerException, which is caught, so the method returns null.
                pblExponent = decryptAESData(pblExponent);
                pblModulus = decryptAESData(pblModulus);
            }


            BigInteger exponent = new BigInteger(pblExponent);
            BigInteger modulus = new BigInteger(pblModulus);
            KeyFactory key_factory = KeyFactory.getInstance("RSA");
            // RSAPublicKeySpec takes the modulus first, the reverse of the file order.
            RSAPublicKeySpec rsaPublicKeySpec = new RSAPublicKeySpec(modulus, exponent);

            publicKey = (RSAPublicKey) key_factory.generatePublic(rsaPublicKeySpec);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Closing ois also closes fis. The separate fis close covers the case where the
                // ObjectInputStream constructor failed and ois stayed null.
                if (ois != null) {
                    ois.close();
                }
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return publicKey;
    }

    /**
     * Private-key counterpart of readRSAPublicKeyFromFile, with the same naming, flag lookup and
     * null-on-failure rules.
     */
    public RSAPrivateKey readRSAPrivateKeyFromFile(String accountID, String privateKeyFileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        RSAPrivateKey privateKey = null;
        // Must run before the prefixing below, for the same reason as in readRSAPublicKeyFromFile.
        boolean protectRSAKeys = isKeyFileProtected(getProtectKeysTag(accountID, privateKeyFileName));

        //Use accountID if not null
        if (accountID != null && accountID.length() > 0) {
            privateKeyFileName = String.format("%s-%s", accountID, privateKeyFileName);
        }

        try {

            fis = myContext.openFileInput(privateKeyFileName);
            ois = new ObjectInputStream(fis);
            String prvExponent = (String) ois.readObject();
            String prvModulus = (String) ois.readObject();

            if(protectRSAKeys) {
                prvExponent = decryptAESData(prvExponent);
                prvModulus = decryptAESData(prvModulus);
            }

            BigInteger exponent = new BigInteger(prvExponent);
            BigInteger modulus = new BigInteger(prvModulus);
            KeyFactory key_factory = KeyFactory.getInstance("RSA");
            RSAPrivateKeySpec rsaPrivateKeySpec = new RSAPrivateKeySpec(modulus, exponent);

            privateKey = (RSAPrivateKey) key_factory.generatePrivate(rsaPrivateKeySpec);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return privateKey;
    }

    /**
     * PKCS#1 v1.5 padding limits content to the key length in bytes minus 11. With a 2048-bit key
     * that is 256 - 11 = 245 UTF-8 bytes. It returns null on any failure.
     */
    public String rsaEncrypt(String content, Key RSAKey) {
        Cipher c;
        byte[] encodedBytes = null;
        try {
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.ENCRYPT_MODE, RSAKey);
            encodedBytes = c.doFinal(content.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        // Base64.DEFAULT breaks lines every 76 chars, and stripping them leaves one line. A
        // 2048-bit key gives 256 cipher bytes, which encode to 344 chars.
        String encryptContent = android.util.Base64.encodeToString(encodedBytes, Base64.DEFAULT);
        encryptContent = encryptContent.replace("\n", "");
        return encryptContent;
    }

    /**
     * Expects Base64 of rsaEncrypt output made with the matching public key. It returns null on
     * any failure.
     */
    public String rsaDecrypt(String encprytContent, Key privateRSAKey) {
        Cipher c;
        byte[] decodeContent;
        byte[] decryptData = null;
        String decrypted = null;

        try {
            c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, privateRSAKey);
            // Text that is not valid Base64 throws IllegalArgumentException here. It is caught
            // below like a wrong key, and the method returns null.
            decodeContent = android.util.Base64.decode(encprytContent.getBytes(), Base64.DEFAULT);
            decryptData = c.doFinal(decodeContent);
            decrypted = new String(decryptData, "UTF-8"); // Back to String with no padding
        } catch (Exception e) {
            Log.e("PUSH_AUTH_API", "RSA decryption error");
            e.printStackTrace();
        }

        return decrypted;
    }

    /**
     * Signs the UTF-8 bytes of the text with SHA1withRSA and returns the signature as Base64, or
     * null on failure. "UTF8" is an accepted alias for UTF-8 in getBytes.
     */
    public String rsaSigning(String content, RSAPrivateKey prvRSAKey) {
        String signing = null;
        try {
            byte[] data = content.getBytes("UTF8");
            java.security.Signature sig = java.security.Signature.getInstance("SHA1WithRSA");
            sig.initSign(prvRSAKey);
            sig.update(data);
            byte[] signatureBytes = sig.sign();
            // Unlike rsaEncrypt, the Base64 line breaks are kept. rsaValidateSigning decodes with
            // the same DEFAULT flag.
            signing = Base64.encodeToString(signatureBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signing;
    }

    /**
     * Makes the same signature as the String overload, but over raw bytes, and returns it
     * unencoded, or null on failure. rsaValidateSigning needs it Base64-encoded first.
     */
    public byte[] rsaSigning(byte[] content, RSAPrivateKey prvRSAKey) {
        byte[] signatureBytes = null;
        try {
            java.security.Signature sig = java.security.Signature.getInstance("SHA1WithRSA");
            sig.initSign(prvRSAKey);
            sig.update(content);
            signatureBytes = sig.sign();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signatureBytes;
    }

    /**
     * Returns true only if the signature decodes and verifies over the UTF-8 bytes of content with
     * this key. Any exception, including bad Base64 or a null key, gives false.
     */
    public boolean rsaValidateSigning(String signature, String content, RSAPublicKey pblRSAKey) {
        boolean valid = false;
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            byte[] data = content.getBytes("UTF8");
            java.security.Signature sig = java.security.Signature.getInstance("SHA1WithRSA");
            sig.initVerify(pblRSAKey);
            sig.update(data, 0, data.length);

            valid = sig.verify(signatureBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * Always writes the files' flags and stores all eight DSA values as decimal text, each
     * encrypted with the fingerprint when protectKeys is set.
     */
    public void createDSAPairKey(boolean protectKeys, int keySize, String privateKeyFileName, String publicKeyFileName) {
        // The DSA files are named as saveDSAKey names them with clientName "".
        this.editor.putBoolean(getProtectKeysTag(null, String.format("%s-%s", "", privateKeyFileName)), protectKeys);
        this.editor.putBoolean(getProtectKeysTag(null, String.format("%s-%s", "", publicKeyFileName)), protectKeys);
        this.editor.commit();

        try {

            // An unsupported size throws from initialize and is caught below after the flags were
            // already committed.
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("DSA");
            kpg.initialize(keySize);
            KeyPair kp = kpg.genKeyPair();
            PrivateKey privateDSAKey = kp.getPrivate();
            PublicKey publicDSAKey = kp.getPublic();

            KeyFactory keyFactory = KeyFactory.getInstance("DSA");
            DSAPublicKeySpec dsaPubKeySpec = keyFactory.getKeySpec(publicDSAKey, DSAPublicKeySpec.class);
            DSAPrivateKeySpec dsaPrivKeySpec = keyFactory.getKeySpec(privateDSAKey, DSAPrivateKeySpec.class);


            // The private file gets x, p, q, g and the public file gets y, p, q, g. The p, q and g
            // values are the same domain values in both.
            String prvX = dsaPrivKeySpec.getX().toString();
            String prvP = dsaPrivKeySpec.getP().toString();
            String prvQ = dsaPrivKeySpec.getQ().toString();
            String prvG = dsaPrivKeySpec.getG().toString();
            String pblY = dsaPubKeySpec.getY().toString();
            String pblP = dsaPubKeySpec.getP().toString();
            String pblQ = dsaPubKeySpec.getQ().toString();
            String pblG = dsaPubKeySpec.getG().toString();

            if(protectKeys){
                //Get fingerprint key from device
                DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
                // The fingerprint-as-AES-key rule of createRSAPairKey holds here too: an unusable
                // fingerprint throws before any file is written.
                String key = device.getDeviceFingerprintKey();

                //Encrypt keys
                prvX = encryptAESData(prvX, key);
                prvP = encryptAESData(prvP, key);
                prvQ = encryptAESData(prvQ, key);
                prvG = encryptAESData(prvG, key);
                pblY = encryptAESData(pblY, key);
                pblP = encryptAESData(pblP, key);
                pblQ = encryptAESData(pblQ, key);
                pblG = encryptAESData(pblG, key);
            }

            // With clientName "", saveDSAKey writes "-" plus the name, for example "-prv.key".
            // Readers must pass "" as clientName to find it, and the tags above were built to
            // match that name.
            saveDSAKey("", privateKeyFileName, prvX, prvP, prvQ, prvG);
            saveDSAKey("", publicKeyFileName, pblY, pblP, pblQ, pblG);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Signs the UTF-8 bytes with SHA1withDSA and returns Base64 with DEFAULT line breaks, or null
     * on failure. Each DSA signature uses a fresh random value, so two calls on the same content
     * give different strings. Check them with DSAValidateSigning, not by comparing strings.
     */
    public String DSASigning(String content, DSAPrivateKey prvDSAKey) {
        String signing = null;
        try {
            byte[] data = content.getBytes("UTF8");
            java.security.Signature sig = java.security.Signature.getInstance("SHA1WithDSA");
            sig.initSign(prvDSAKey);
            sig.update(data);
            byte[] signatureBytes = sig.sign();
            signing = Base64.encodeToString(signatureBytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return signing;
    }

    /**
     * Follows the rules of rsaValidateSigning with SHA1withDSA: false on a mismatch or on any
     * exception.
     */
    public boolean DSAValidateSigning(String signature, String content, DSAPublicKey pblDSAKey) {
        boolean valid = false;
        try {
            byte[] signatureBytes = Base64.decode(signature, Base64.DEFAULT);
            byte[] data = content.getBytes("UTF8");
            java.security.Signature sig = java.security.Signature.getInstance("SHA1WithDSA");
            sig.initVerify(pblDSAKey);
            sig.update(data, 0, data.length);

            valid = sig.verify(signatureBytes);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * Opens "clientName-publicKeyFileName" with no empty-name check, unlike the RSA readers. A
     * null clientName gives the prefix "null-" and "" gives "-". Returns null on any failure.
     */
    public DSAPublicKey readDSAPublicKeyFromFile(String clientName, String publicKeyFileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        DSAPublicKey publicKey = null;
        // The tag uses the same composed name as the file, so it matches the tags createDSAPairKey
        // writes for clientName "".
        boolean protectDSAKeys = isKeyFileProtected(getProtectKeysTag(null, String.format("%s-%s", clientName, publicKeyFileName)));

        try {
            fis = myContext.openFileInput(String.format("%s-%s", clientName, publicKeyFileName));
            ois = new ObjectInputStream(fis);
            String pblY = (String) ois.readObject();
            String pblP = (String) ois.readObject();
            String pblQ = (String) ois.readObject();
            String pblG = (String) ois.readObject();

            if(protectDSAKeys){
                // The explicit-key decrypt gives the same result as decryptAESData(String), since
                // both use the fingerprint as the key.
                DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
                String key = device.getDeviceFingerprintKey();

                //Decrypt keys
                pblY = decryptAESData(pblY, key);
                pblP = decryptAESData(pblP, key);
                pblQ = decryptAESData(pblQ, key);
                pblG = decryptAESData(pblG, key);
            }

            BigInteger y = new BigInteger(pblY);
            BigInteger p = new BigInteger(pblP);
            BigInteger q = new BigInteger(pblQ);
            BigInteger g = new BigInteger(pblG);
            KeyFactory key_factory = KeyFactory.getInstance("DSA");
            // DSAPublicKeySpec takes y, p, q, g, the same order as the file.
            DSAPublicKeySpec dsaPublicKeySpec = new DSAPublicKeySpec(y, p, q, g);

            publicKey = (DSAPublicKey) key_factory.generatePublic(dsaPublicKeySpec);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return publicKey;
    }

    /**
     * Private-key counterpart of readDSAPublicKeyFromFile. The first value read is x, the private
     * value createDSAPairKey writes first.
     */
    public DSAPrivateKey readDSAPrivateKeyFromFile(String clientName, String privateKeyFileName) {
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        DSAPrivateKey privateKey = null;
        boolean protectDSAKeys = isKeyFileProtected(getProtectKeysTag(null, String.format("%s-%s", clientName, privateKeyFileName)));

        try {
            fis = myContext.openFileInput(String.format("%s-%s", clientName, privateKeyFileName));
            ois = new ObjectInputStream(fis);
            String pblX = (String) ois.readObject();
            String pblP = (String) ois.readObject();
            String pblQ = (String) ois.readObject();
            String pblG = (String) ois.readObject();

            if(protectDSAKeys){
                DeviceRecognition device = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
                String key = device.getDeviceFingerprintKey();

                //Decrypt keys
                pblX = decryptAESData(pblX, key);
                pblP = decryptAESData(pblP, key);
                pblQ = decryptAESData(pblQ, key);
                pblG = decryptAESData(pblG, key);
            }

            BigInteger x = new BigInteger(pblX);
            BigInteger p = new BigInteger(pblP);
            BigInteger q = new BigInteger(pblQ);
            BigInteger g = new BigInteger(pblG);

            KeyFactory keyFactory = KeyFactory.getInstance("DSA");
            // The spec takes x, p, q, g, the same order as the file.
            DSAPrivateKeySpec dsaPrivateKeySpec = new DSAPrivateKeySpec(x, p, q, g);

            privateKey = (DSAPrivateKey) keyFactory.generatePrivate(dsaPrivateKeySpec);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (ois != null) {
                    ois.close();
                }
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
        return privateKey;
    }

    /**
     * Deletes one key file and returns false if it did not exist or could not be deleted. Only
     * null skips the prefix: "" gives "-name", the DSA naming, while RSA files saved with an empty
     * clientID have no prefix and need null here. The file's "protectKeys-" flag stays in
     * preferences.
     */
    public boolean removeKey(String clientName, String fileName) {
        File dir = myContext.getFilesDir();
        String path = null;
        if (clientName != null)
            path = String.format("%s-%s", clientName, fileName);
        else
            path = fileName;

        // getFilesDir() is the directory openFileOutput writes to, so this resolves the same file
        // the save methods created.
        File file = new File(dir, path);
        return file.delete();
    }

    /**
     * Writes the four values as serialized Strings in this order and replaces any file named
     * "clientName-fileName". The prefix is added even for "", which differs from saveRSAKey's
     * naming. Errors are printed only.
     */
    public void saveDSAKey(String clientName, String fileName, String prvXY, String prvP, String prvQ, String prvG) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = myContext.openFileOutput(String.format("%s-%s", clientName, fileName), Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(new BufferedOutputStream(fos));
            oos.writeObject(prvXY);
            oos.writeObject(prvP);
            oos.writeObject(prvQ);
            oos.writeObject(prvG);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (oos != null) {
                    oos.close();
                    if (fos != null)
                        fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Returns the MD5 of the UTF-8 bytes of the text as 32 lowercase hex chars.
     */
    public String getHashMD5(String plainText) {
        MessageDigest md = null;
        try {
            md = MessageDigest.getInstance("MD5");
            md.update(plainText.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        return convertToHex(md.digest());
    }

    /**
     * Produces the same output as hexEncode: two lowercase digits per byte, high nibble first.
     */
    private static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer(64);
        for (int i = 0; i < data.length; i++) {
            // The unsigned shift of the promoted byte still carries sign bits, which the mask
            // removes. Byte 0xC3 (-61) gives 12, written as 'c', and its low nibble 3 gives '3',
            // so the result is "c3".
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9))
                    buf.append((char) ('0' + halfbyte));
                else
                    buf.append((char) ('a' + (halfbyte - 10)));
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

}
