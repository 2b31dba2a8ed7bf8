/*
 * Recovers and verifies the business message in a raw push payload by trying each stored account's
 * keys. Field k is RSA-decrypted with the device private key into an AES key, m is AES-decrypted
 * with that key, and s must validate over the plaintext under the DID public key. The result map
 * carries the message and the matching account under two fixed keys.
 */
package net.teldalix.did.push_auth.compatibility;

import android.util.Log;

import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.encryptor.legacy.api.RsaException;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.firebase_service.payload.BusinessMessage;
import net.teldalix.did.firebase_service.payload.PushData;
import net.teldalix.did.push_auth.compatibility.exceptions.CompatibilityErrorType;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;

public class DecryptTools {

    private static final String TAG = DecryptTools.class.getName();
    /**
     * Must equal PushManager.BUSINESS_MESSAGE and ACCOUNT, which read this map back.
     */
    private static final String BUSINESS_MESSAGE = "businessMessage";
    private static final String ACCOUNT = "account";

    private DecryptTools() {
    }

    static Map<String, Object> decrypt(Map<String, String> data, AccountController accountController,
        GeneralEncryptor encryptor) throws PushVersionException, RsaException {
        Log.i(TAG, "decrypt with v6");
        Map<String, Object> map = new HashMap<>();
        try {

            Gson gson = new Gson();
            // The JSON round trip maps payload entries onto PushData fields by name; malformed
            // JSON reaches the JsonSyntaxException handler.
            PushData pushData = gson.fromJson(gson.toJson(data), PushData.class);
            List<Account> accounts = accountController.getAccounts();
            // Try the keys of every registered account; a verified message records its account
            for (Account account : accounts) {
                // Key file lookup identifier: organization name and registration date joined by a
                // hyphen.
                String accountID = String.format("%s-%s", account.organizationName, account.registrationDate);
                RSAPrivateKey prvDeviceKey = encryptor
                    .readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
                // An RsaException from these encryptor calls is not caught, so it stops the search
                // over the remaining accounts and reaches the caller.
                String decryptKey = encryptor.rsaDecrypt(pushData.k, prvDeviceKey);
                RSAPublicKey pblDIDKey = encryptor
                    .readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
                if (decryptKey != null && pblDIDKey != null) {
                    String businessMessageString = encryptor.decryptAESData(pushData.m, decryptKey);
                    if (businessMessageString != null) {
                        boolean isValidSign = encryptor.rsaValidateSigning(pushData.s, businessMessageString, pblDIDKey);
                        if (isValidSign) {
                            BusinessMessage businessMessage = gson
                                .fromJson(businessMessageString, BusinessMessage.class);
                            // If several accounts verify, later ones overwrite these entries, so
                            // the last match in list order wins.
                            map.put(BUSINESS_MESSAGE, businessMessage);
                            map.put(ACCOUNT, account);
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            Log.i(TAG, e.getMessage(), e);
            throw new PushVersionException(CompatibilityErrorType.VERSION_NOT_FOUND);
        }
        // Only the two keys above are ever stored, so the size is 0 or 2; zero, including an empty
        // account list, means no account verified the message.
        if (map.size() != 2) {
            throw new PushVersionException(CompatibilityErrorType.VERSION_NOT_FOUND);
        }
        return map;
    }
}
