/*
 * Checks whether stored account records can be decrypted with the device fingerprint key and
 * records the outcome in persistence. validateAccounts reads the push_accounts string, splits it
 * on '|', decrypts each piece with AES using the hex key from the injected DeviceRecognition, and
 * parses the plaintext into an Account. The first account with a non-null organization name sets
 * fingerprint_valid to 1. When nothing is stored the flag is also set; when no piece yields such
 * an account, the flag is left unchanged.
 */
package net.teldalix.did.application;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import net.teldalix.did.common.account.Account;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceFingerprintValidate {

    Context context;
    Persistence persistence;
    com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition deviceRecognition;

    public DeviceFingerprintValidate(Context context, Persistence persistence, com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition deviceRecognition){
        this.context = context;
        this.persistence = persistence;
        this.deviceRecognition = deviceRecognition;
    }

    /**
     * Starts empty and is filled only by setAbis.
     */
    String[] listAbi = new String[0];

    /**
     * Returns at the first usable account, so later entries are neither decrypted nor parsed.
     */
    public void validateAccounts(){
        String rawActivations = persistence.get("push_accounts",null);
        if(rawActivations != null){
            String encryptActivations[] = rawActivations.split("\\|");
            for(String encryptActivation : encryptActivations){
                String jsonActivation = decryptAESData(encryptActivation);
                if(jsonActivation!=null) {
                    Account pushAccount = jsonToAccount(jsonActivation);
                    if(pushAccount != null && pushAccount.organizationName != null) {
                        persistence.put("fingerprint_valid", 1);
                        return;
                    }
                }
            }
        }else {
            persistence.put("fingerprint_valid", 1);
        }
    }

    /**
     * Uses the "AES" transformation with the provider's default mode and padding, and decodes both
     * the key and the ciphertext from hex with toBytes. Any failure, such as a wrong key or bad
     * padding, is printed and yields null, which validateAccounts treats as an unusable entry.
     */
    public String decryptAESData(String toDecrypt){
        SecretKeySpec keySpec;
        String key = deviceRecognition.getDeviceFingerprintKey();
        byte[] buffer;
        String decrypMensaje = null;
        try{
            keySpec = new SecretKeySpec(toBytes(key),"AES");
            Cipher CIPHER = Cipher.getInstance("AES");

            CIPHER.init(Cipher.DECRYPT_MODE,keySpec);
            buffer = CIPHER.doFinal(toBytes(toDecrypt));

            decrypMensaje = new String(buffer);
        }catch (Exception e){

            e.printStackTrace();

        }

        return decrypMensaje;
    }

    /**
     * Same decryption as decryptAESData, except the key comes from a DeviceRecognitionByCpuAbi
     * built for the given CPU ABI string instead of the injected object.
     */
    @Deprecated
    public String decryptAESDataBanitsmo(String toDecrypt, String cpu){
        DeviceRecognitionByCpuAbi device = new DeviceRecognitionByCpuAbi(context, cpu);

        SecretKeySpec keySpec;
        String key = device.getDeviceFingerprintKey();
        byte[] buffer;
        String decrypMensaje = null;
        try{
            keySpec = new SecretKeySpec(toBytes(key),"AES");
            Cipher CIPHER = Cipher.getInstance("AES");

            CIPHER.init(Cipher.DECRYPT_MODE,keySpec);
            buffer = CIPHER.doFinal(toBytes(toDecrypt));

            decrypMensaje = new String(buffer);
        }catch (Exception e){

            e.printStackTrace();

        }

        return decrypMensaje;
    }

    // Decodes a hex string into bytes.
    private byte[] toBytes(String s) {
        // Each byte takes two characters, so an odd trailing character is dropped; for example,
        // "0aff" gives {10, -1}. A non-hex pair throws NumberFormatException.
        byte[] bts = new byte[s.length() / 2];
        for (int i = 0; i < bts.length; i++) {
            bts[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return bts;
    }

    /**
     * Returns null for null input or for text that is not a JSON object. Once the object parses,
     * an Account is returned even if a required key is missing, holding whatever fields were set
     * before the JSONException.
     */
    public Account jsonToAccount(String rawAccount){
        Account account = null;
        if(rawAccount != null) {
            try {
                JSONObject jsAccount = new JSONObject(rawAccount);
                account = new Account();
                account.organizationName = jsAccount.getString(Account.ORGANIZATION_NAME_TAG);
                account.registrationDate = jsAccount.getLong(Account.REGISTRATION_DATE_TAG);
                account.registrationMethod = jsAccount.getInt(Account.REGISTRATION_METHOD_TAG);
                // Optional fields are read only when the object has their key.
                if ( jsAccount.has(Account.USER_NAME_TAG) ) {
                    account.username = jsAccount.getString(Account.USER_NAME_TAG);
                }
                if ( jsAccount.has(Account.ACTIVE_PUSH_AUTH_TAG) ) {
                    account.activePushAuth = jsAccount.getBoolean(Account.ACTIVE_PUSH_AUTH_TAG);
                }
                if ( jsAccount.has(Account.ACTIVE_OTP_AUTH_TAG) ) {
                    account.activeOTPAuth = jsAccount.getBoolean(Account.ACTIVE_OTP_AUTH_TAG);
                }
                if ( jsAccount.has(Account.ACTIVE_QR_AUTH_TAG) ) {
                    account.activeQRAuth = jsAccount.getBoolean(Account.ACTIVE_QR_AUTH_TAG);
                }
                if ( jsAccount.has(Account.ACTIVE_PUSH_ALERT_TAG) ) {
                    account.activePushAlert = jsAccount.getBoolean(Account.ACTIVE_PUSH_ALERT_TAG);
                }
            } catch (JSONException e) {
                // Error creating JSON
                e.printStackTrace();
            }
        }
        return account;
    }

    /**
     * Build.SUPPORTED_ABIS exists only from API 21, hence the annotation. The array is kept in
     * listAbi and returned.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public String[] setAbis(){
        listAbi = Build.SUPPORTED_ABIS;
        return listAbi;
    }
}
