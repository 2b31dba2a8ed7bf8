/*
 * registerDeviceTask runs EnrollmentTask with this controller as its RegistrationProvider. The
 * provider methods make the key pair, build the signed device information, post it and, on a
 * success code, store the account's keys, OTP token, URL and listing. updatePhoneIdAccounts later
 * reloads each account's stored device keys, seals fresh device information with the server key
 * saved at registration, and posts it to that account's URL. State is shared through Persistence:
 * the stored push id, the alert switch and a per-account updated flag.
 */
package net.teldalix.did.common.registration;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.encryptor.legacy.api.RsaException;
import com.cyxtera.did.sdk.encryptor.model.AccountPairKey;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.inject.Inject;

import net.teldalix.did.DetectID;
import net.teldalix.did.application.ConnectionHelper;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.account.AccountUtils;
import net.teldalix.did.common.events.BroadcastIntentType;
import net.teldalix.did.common.events.receivers.UpdateDeviceInfoReceiver;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.registration.agreement.AgreementBroadcast;
import net.teldalix.did.common.registration.listener.DeviceRegistrationServerResponseListener;
import net.teldalix.did.common.registration.model.RegistrationServerResponse;
import net.teldalix.did.common.registration.payload.request.registerdeviceinfo.RegisterDeviceInfoRequest;
import net.teldalix.did.common.registration.payload.response.AdditionalDefinition;
import net.teldalix.did.common.registration.payload.response.SecurityDefinition;
import net.teldalix.did.common.registration.payload.response.ServerResponse;
import net.teldalix.did.common.registration.payload.response.ServiceDefinition;
import net.teldalix.did.common.registration.qr.QRCodeDeviceRegistrationActivity;
import net.teldalix.did.common.registration.qr.QRCodeRegistrationContent;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.qr_auth.task.EnrollmentTask;
import net.teldalix.did.qr_auth.task.RegistrationProvider;

/**
 * Registers the device with the server and keeps the server's copy of the device information of
 * every account up to date.
 */
public class RegistrationController implements RegistrationProvider {

    private static final String TAG = "DID_AUTH_SDK";
    /**
     * Bit length of the fresh device key pair made for each registration.
     */
    private static final int RSA_KEY_SIZE = 2048;
    // The authentication factor id the SDK sends with push answers.
    private static final int PUSH_AUTHENTICATION_FACTOR = 1;
    /**
     * Code an answer must carry to count as success; only then is an account stored or marked as
     * updated.
     */
    private static final String SUCCESS = RegistrationServerResponse.SUCCESS_OPERATION.getValue();
    /**
     * Code reported when registration fails or an account's keys can't be loaded; it is also the
     * key for the error text.
     */
    private static final String SERVICE_ERROR = RegistrationServerResponse.SERVICE_ERROR.getValue();

    private final Context myContext;
    private final DeviceRecognition deviceRecognition;
    private final GeneralEncryptor encryptor;
    private final AccountController accountController;
    private final Persistence persistence;
    private final Tokens tokens;
    private final Gson gson;
    private final ConnectionHelper connectionHelper;
    /**
     * May stay null. registerDeviceTask passes the current value to the task, so a listener set
     * later doesn't reach a task that was already built.
     */
    private DeviceRegistrationServerResponseListener deviceRegistrationServerResponseListener;

    @Inject
    public RegistrationController(Context context, DeviceRecognition deviceRecognition, GeneralEncryptor encryptor,
                                  AccountController accountController, Persistence persistence, Tokens tokens, Gson gson) {
        this.myContext = context;
        this.deviceRecognition = deviceRecognition;
        this.encryptor = encryptor;
        this.accountController = accountController;
        this.persistence = persistence;
        this.tokens = tokens;
        this.gson = gson;
        this.connectionHelper = new ConnectionHelper(context);
    }

    public void displayDeviceRegistrationDialog() {
        startActivity(DeviceRegistrationActivity.class);
    }

    public void deviceRegistrationByQRCode() {
        startActivity(QRCodeDeviceRegistrationActivity.class);
    }

    private void startActivity(Class<?> activity) {
        Intent intent = new Intent(myContext, activity);
        // Needed because myContext may not be an Activity, and Android only starts an activity
        // from another kind of context when this flag is set.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(intent);
    }

    public void setDeviceRegistrationServerResponseListener(DeviceRegistrationServerResponseListener deviceRegistrationServerResponseListener) {
        this.deviceRegistrationServerResponseListener = deviceRegistrationServerResponseListener;
    }

    /**
     * The server sends its pushes to the push service id, so a device without one is not
     * registered.
     */
    @Override
    public boolean regIDValidation() {
        if (getPushServiceId() == null) {
            Log.e(TAG, "No push service id: the device can't be registered");
            return false;
        }
        return true;
    }

    /**
     * The id stored by receivePushServiceId, else the one the push service holds now.
     */
    private String getPushServiceId() {
        String regId = persistence.get("registration_id", null);
        // The push service token can still be null before it is issued, in which case
        // regIDValidation reports false.
        return regId != null ? regId : FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public void registerDeviceTask(String urlCode, int method) {
        // The listener is read now, when the task is built, and this controller is passed as the
        // task's provider.
        new GenericTask<>(new EnrollmentTask(myContext, urlCode, method, deviceRegistrationServerResponseListener, this)).execute();
    }

    @Override
    public AccountPairKey generateAppKeys() {
        // Each call makes a new pair; nothing is saved until storeRegistration files it under the
        // account's client id.
        return encryptor.getRSAPairKey(RSA_KEY_SIZE);
    }

    @Override
    public String getDeviceInfo(String urlWithToken, AccountPairKey keys) {
        // Plain JSON carrying the device public key and the signed fingerprint, without the
        // sealing used for updates.
        return gson.toJson(buildDeviceInfoRequest(keys));
    }

    /**
     * The same device information as registration, sealed for the server: m is the AES ciphertext
     * of the JSON, k the AES key encrypted with the server's RSA key and s the device signature of
     * the plain JSON.
     */
    @Override
    public String getDeviceInfoForUpdate(Account account, String urlWithToken, AccountPairKey keys) {
        // The server RSA key that storeServerKeys filed under this account's client id at
        // registration.
        RSAPublicKey pblDIDKey = encryptor.readRSAPublicKeyFromFile(AccountUtils.getClientID(account), "DIDPublicKeyFileName");
        String aesKey = encryptor.generateRandomAESkey();
        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.m = gson.toJson(buildDeviceInfoRequest(keys));
        // Signing must happen before the next line replaces m with its ciphertext, so that s
        // covers the plain JSON; swapping the two lines would sign the ciphertext instead.
        businessRequest.s = encryptor.rsaSigning(businessRequest.m, getPrivateKey(keys));
        businessRequest.m = encryptor.encryptAESData(businessRequest.m, aesKey);
        // Only this RSA-encrypted copy of the fresh AES key leaves the device, so the AES key can
        // only be recovered with the server's RSA private key.
        businessRequest.k = encryptor.rsaEncrypt(aesKey, pblDIDKey);
        return gson.toJson(businessRequest);
    }

    private RegisterDeviceInfoRequest buildDeviceInfoRequest(AccountPairKey keys) {
        RegisterDeviceInfoRequest request = new RegisterDeviceInfoRequest();
        // BigInteger toString gives the modulus and the exponent as decimal text.
        request.securityDefinition.rsaPublicKeyEntity.modulus = keys.pblKey.getModulus().toString();
        request.securityDefinition.rsaPublicKeyEntity.exponent = keys.pblKey.getPublicExponent().toString();
        request.deviceInfo.phoneId = getPushServiceId();
        request.deviceInfo.model = Build.MODEL;
        request.deviceInfo.os = "Android";
        request.deviceInfo.fingerprint = deviceRecognition.getDeviceFingerprint();
        // The fingerprint is signed with the new private key, whose public half goes in the same
        // request.
        request.deviceInfo.signature = encryptor.rsaSigning(request.deviceInfo.fingerprint, getPrivateKey(keys));
        return request;
    }

    private RSAPrivateKey getPrivateKey(AccountPairKey keys) {
        try {
            // Rebuilds the key from its spec on every call. Any failure is logged and gives null,
            // which the signing and decryption calls then receive.
            return (RSAPrivateKey) KeyFactory.getInstance("RSA").generatePrivate(keys.prvKey);
        } catch (Exception e) {
            Log.e(TAG, "Device private key error", e);
            return null;
        }
    }

    @Override
    public String postDeviceRegister(String urlWithToken, String deviceJson) {
        return connectionHelper.postDeviceRegister(urlWithToken, deviceJson);
    }

    /**
     * Null when the answer can't be read, which EnrollmentTask reports as a service error. On 1020
     * the account, its keys, its URL and its OTP token are stored.
     */
    @Override
    public ServerResponse resolveServerRegistrationResponse(AccountPairKey keys, long registrationDate, String urlWithToken, String registrationServerResponse, int method) {
        ServerResponse serverResponse;
        try {
            // Gson returns null for null or empty text, so such an answer skips the storing below
            // and is returned as null.
            serverResponse = gson.fromJson(registrationServerResponse, ServerResponse.class);
        } catch (JsonParseException e) {
            Log.e(TAG, "Registration response parsing error", e);
            return null;
        }
        // Any other code is returned unstored, for the caller to report.
        if (serverResponse != null && serverResponse.response != null
                && SUCCESS.equals(serverResponse.response.responseCodeType)) {
            storeRegistration(keys, registrationDate, urlWithToken, serverResponse.serviceDefinition, method);
        }
        return serverResponse;
    }

    private void storeRegistration(AccountPairKey keys, long registrationDate, String urlWithToken, ServiceDefinition serviceDefinition, int method) {
        Account account = new Account();
        account.organizationName = serviceDefinition.organizationName;
        account.registrationDate = registrationDate;
        account.registrationMethod = method;
        Token token = null;
        if (serviceDefinition.authenticationFactors != null) {
            for (AdditionalDefinition factor : serviceDefinition.authenticationFactors) {
                // Factor id 1 turns push authentication on for the account.
                if (factor.id == PUSH_AUTHENTICATION_FACTOR) {
                    account.activePushAuth = true;
                }
                // A factor with a seedHash carries the OTP seed. When several do, the token from
                // the last one is kept, and activeOTPAuth is true only if that token parsed.
                if (factor.definition != null && factor.definition.seedHash != null) {
                    token = tokens.jsonToToken(decryptSeed(factor.definition.seedHash, keys));
                    account.activeOTPAuth = token != null;
                }
            }
        }

        accountController.storeAccountURL(account, urlWithToken);
        String clientID = AccountUtils.getClientID(account);
        // The device key pair is filed under the client id, with the same file names that
        // updateAccount reads back.
        encryptor.createRSAPairKey(true, keys, clientID, "DevicePrivateKeyFileName", "DevicePublicKeyFileName");
        // Files the server keys, which getDeviceInfoForUpdate later reads back as
        // DIDPublicKeyFileName.
        storeServerKeys(clientID, serviceDefinition.securityDefinition);
        if (token != null) {
            // Registered with the account's parameters only when a seed decrypted and parsed into
            // a token.
            tokens.registerToken(token, accountController.getAccountParameters(account));
        }
        // Listed last, so an account that is listed has its URL, keys and token.
        accountController.addNewAccount(account);
    }

    /**
     * The seed comes as the token JSON encrypted with the device public key.
     */
    private String decryptSeed(String seedHash, AccountPairKey keys) {
        try {
            // A decryption failure is logged, and null is then handed to jsonToToken.
            return encryptor.rsaDecrypt(seedHash, getPrivateKey(keys));
        } catch (RsaException e) {
            Log.e(TAG, "OTP seed decryption error", e);
            return null;
        }
    }

    /**
     * Stored like the device keys: each value encrypted with the device fingerprint key.
     */
    private void storeServerKeys(String clientID, SecurityDefinition securityDefinition) {
        String key = deviceRecognition.getDeviceFingerprintKey();
        SecurityDefinition.RsaPublicKeyEntity rsa = securityDefinition.rsaPublicKeyEntity;
        // saveRSAKey takes the exponent before the modulus, each value encrypted separately with
        // the fingerprint key.
        encryptor.saveRSAKey(clientID, "DIDPublicKeyFileName",
                encryptor.encryptAESData(rsa.exponent, key), encryptor.encryptAESData(rsa.modulus, key));
        SecurityDefinition.DsaPublicKeyEntity dsa = securityDefinition.dsaPublicKeyEntity;
        // The DSA values are passed in y, p, q, g order.
        encryptor.saveDSAKey(clientID, "DIDSignPublicKeyFileName", encryptor.encryptAESData(dsa.y, key),
                encryptor.encryptAESData(dsa.p, key), encryptor.encryptAESData(dsa.q, key), encryptor.encryptAESData(dsa.g, key));
    }

    /**
     * The text set through RegistrationViewProperties for the code, or null for a code it has no
     * text for.
     */
    @Override
    public String getMessage(String activationCode) {
        // A null code returns null before any text is loaded.
        if (activationCode == null) {
            return null;
        }
        // A new RegistrationViewProperties is built from the context on every call.
        RegistrationViewProperties properties = new RegistrationViewProperties(myContext);
        switch (activationCode) {
            case "98":
                return properties.SERVER_RESPONSE_CODE_98;
            case "99":
                return properties.SERVER_RESPONSE_CODE_99;
            case "1002":
                return properties.SERVER_RESPONSE_CODE_1002;
            case "1010":
                return properties.SERVER_RESPONSE_CODE_1010;
            case "1011":
                return properties.SERVER_RESPONSE_CODE_1011;
            case "1012":
                return properties.SERVER_RESPONSE_CODE_1012;
            case "1013":
                return properties.SERVER_RESPONSE_CODE_1013;
            case "1014":
                return properties.SERVER_RESPONSE_CODE_1014;
            case "1020":
                return properties.SERVER_RESPONSE_CODE_1020;
            default:
                return null;
        }
    }

    /**
     * The agreement deep link screen stays open while the registration runs; it closes here.
     */
    @Override
    public void onActivationCodeProcessed() {
        // Clearing the shared reference makes a second call do nothing.
        if (AgreementBroadcast.agreementActivity != null) {
            AgreementBroadcast.agreementActivity.finish();
            AgreementBroadcast.agreementActivity = null;
        }
    }

    /**
     * Reported like a registration the server could not serve.
     */
    @Override
    public void onRegistrationError() {
        String message = getMessage(SERVICE_ERROR);
        // Alerts are shown unless showRegistrationResponseAlerts was stored as false.
        if (persistence.get("showRegistrationResponseAlerts", true)) {
            Toast.makeText(myContext, message, Toast.LENGTH_SHORT).show();
        }
        if (deviceRegistrationServerResponseListener != null) {
            deviceRegistrationServerResponseListener.onRegistrationServerResponse(SERVICE_ERROR);
        }
    }

    /**
     * Returns EMPTY for text that is not registration JSON or carries no data.
     */
    @Override
    public QRCodeRegistrationContent jsonToLicenseRegistration(String json) {
        try {
            QRCodeRegistrationContent content = gson.fromJson(json, QRCodeRegistrationContent.class);
            // Content counts only when its u field is non-empty; empty text, for which Gson gives
            // null, and any parse error also end in EMPTY.
            if (content != null && !TextUtils.isEmpty(content.u)) {
                return content;
            }
        } catch (JsonParseException e) {
            Log.e(TAG, "QR registration content error", e);
        }
        return QRCodeRegistrationContent.EMPTY;
    }

    /**
     * Sends the current device information to the server of every account, at its account URL.
     * On 1020 the account is marked as updated; the listener of updateDeviceInformation gets every
     * code.
     */
    @Override
    public void updatePhoneIdAccounts() {
        // Accounts are handled one after another, and each post returns its answer before the next
        // account starts.
        for (Account account : accountController.getAccounts()) {
            String accountId = AccountUtils.getClientID(account);
            String responseCode = updateAccount(account, accountId);
            if (SUCCESS.equals(responseCode)) {
                // The flag key is the client id followed by "-updatedAccountTag". It is set only
                // on success, and a failed update leaves an earlier true value as it is.
                persistence.put(String.format("%s-%s", accountId, "updatedAccountTag"), true);
            }
            // Every account is reported with the code it got, whether it succeeded or not.
            DetectID.sdk(myContext).onDeviceFingerprintUpdated(accountId, responseCode);
        }
    }

    private String updateAccount(Account account, String accountId) {
        RSAPrivateKey prvDeviceKey = encryptor.readRSAPrivateKeyFromFile(accountId, "DevicePrivateKeyFileName");
        RSAPublicKey pblDeviceKey = encryptor.readRSAPublicKeyFromFile(accountId, "DevicePublicKeyFileName");
        // Without both stored key files the account is reported as a service error, and nothing is
        // sent.
        if (prvDeviceKey == null || pblDeviceKey == null) {
            return SERVICE_ERROR;
        }
        AccountPairKey keys = new AccountPairKey();
        // The loaded keys are turned back into specs because AccountPairKey holds specs, which
        // buildDeviceInfoRequest and getPrivateKey read.
        keys.pblKey = new RSAPublicKeySpec(pblDeviceKey.getModulus(), pblDeviceKey.getPublicExponent());
        keys.prvKey = new RSAPrivateKeySpec(prvDeviceKey.getModulus(), prvDeviceKey.getPrivateExponent());
        String accountUrl = accountController.getAccountURL(account);
        String deviceJson = getDeviceInfoForUpdate(account, accountUrl, keys);
        // The account URL is the post target, and the responseCodeType of the answer becomes the
        // account's code.
        return connectionHelper.postUpdateDeviceRegister(accountUrl, deviceJson, true).response.responseCodeType;
    }

    /**
     * Cancels a pending alarm that would broadcast the device information update.
     */
    @Override
    public void cancelUpdateAlarm() {
        // The lookup only finds the alarm's PendingIntent when the action, the receiver class and
        // request code 0 all match the ones the alarm was set with.
        Intent intent = new Intent(BroadcastIntentType.UPDATE_DEVICE_INFORMATION.getValue());
        intent.setClass(myContext, UpdateDeviceInfoReceiver.class);
        // FLAG_NO_CREATE returns null when no such PendingIntent exists, so nothing is created
        // just to be cancelled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(myContext, 0, intent, PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            ((AlarmManager) myContext.getSystemService(Context.ALARM_SERVICE)).cancel(pendingIntent);
            // Cancelling the PendingIntent as well removes it, so a later FLAG_NO_CREATE lookup
            // finds nothing.
            pendingIntent.cancel();
        }
    }
}
