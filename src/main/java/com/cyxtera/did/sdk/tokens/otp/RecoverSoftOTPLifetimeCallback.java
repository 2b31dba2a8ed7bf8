/*
 * Handles one round trip of the lifetime update for the account it was created for: DataBoundary
 * calls buildRequest, sends the result, then passes the answer to onServerResponse. Both
 * directions use the account's device private key and DID public key files, named by the clientId
 * and fixed file names. The time step of a verified answer is written into the stored token
 * through Tokens, and any failure is only logged.
 */
package com.cyxtera.did.sdk.tokens.otp;

import android.content.Context;

import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.AccountParameters;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognitionFactory;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.encryptor.legacy.api.RsaException;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.interfaces.RSAPrivateKey;

import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.otp_auth.MobileTokens;
import net.teldalix.did.otp_auth.SoftOTPUpdateRequestMessage;
import net.teldalix.did.otp_auth.SoftOTPUpdateResponseMessage;
import net.teldalix.did.otp_auth.Token;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;

/**
 * The account's side of the soft OTP lifetime update: builds the signed and encrypted request,
 * and stores the time step of a verified answer in the account's token.
 */
public class RecoverSoftOTPLifetimeCallback {

    /**
     * Read together with the clientId, so they must match the names the keys were saved under.
     */
    private static final String DID_PUBLIC_KEY_FILE = "DIDPublicKeyFileName";
    private static final String DEVICE_PRIVATE_KEY_FILE = "DevicePrivateKeyFileName";

    private final Context context;
    private final AccountParameters accountParameters;
    private final Tokens tokens;
    private final GeneralEncryptor encryptor;
    private final Gson gson = new Gson();

    private RecoverSoftOTPLifetimeCallback(Context context, AccountParameters accountParameters, Tokens tokens,
                                           GeneralEncryptor encryptor) {
        this.context = context;
        this.accountParameters = accountParameters;
        this.tokens = tokens;
        this.encryptor = encryptor;
    }

    public static RecoverSoftOTPLifetimeCallback createCallback(Context context, AccountParameters accountParameters,
                                                                Tokens tokens, GeneralEncryptor encryptor) {
        return new RecoverSoftOTPLifetimeCallback(context, accountParameters, tokens, encryptor);
    }

    /**
     * {"k","m","s"}: m is the JSON {"fingerprint"} AES-encrypted with a new key, k that key
     * RSA-encrypted with the DID public key, s the SHA1withRSA signature of the JSON with the
     * device private key.
     */
    public String buildRequest() {
        String accountID = accountParameters.getClientId();
        String fingerprint = DeviceRecognitionFactory
                .getNewDeviceRecognitionInstance(context, PersistenceFactory.getNewPersistenceInstance(context))
                .getDeviceFingerprintForServiceRequest(accountID);
        // A fresh AES key for each request; only its RSA-encrypted form is sent.
        String aesKey = encryptor.generateRandomAESkey();

        BusinessRequest businessRequest = new BusinessRequest();
        businessRequest.m = gson.toJson(new SoftOTPUpdateRequestMessage(fingerprint));
        // Signed before m is overwritten with its ciphertext, so s covers the plain JSON, just as
        // readTimeStepSize checks the answer's s against decrypted data; swapping these lines
        // would sign the ciphertext instead.
        businessRequest.s = encryptor.rsaSigning(businessRequest.m,
                encryptor.readRSAPrivateKeyFromFile(accountID, DEVICE_PRIVATE_KEY_FILE));
        businessRequest.m = encryptor.encryptAESData(businessRequest.m, aesKey);
        // k is the AES key encrypted with the DID public key, so the server needs the matching
        // private key to read m.
        businessRequest.k = encryptor.rsaEncrypt(aesKey, encryptor.readRSAPublicKeyFromFile(accountID, DID_PUBLIC_KEY_FILE));
        return gson.toJson(businessRequest);
    }

    /**
     * The answer is the same envelope the other way round (k for the device key, s by the DID key)
     * around a SoftOTPUpdateResponseMessage. Anything else, a bad signature or a time step that is
     * not positive leaves the token as it is.
     */
    public void onServerResponse(String serverResponse) {
        Integer timeStepSize = null;
        // Parse and decrypt failures are logged and leave timeStepSize null, which falls into the
        // no-update branch below.
        try {
            timeStepSize = readTimeStepSize(serverResponse);
        } catch (JsonSyntaxException | RsaException e) {
            logWarning(e.getMessage());
        }
        // A missing token also means no update; otherwise the whole token is registered again,
        // which re-encrypts it and overwrites the account's entry.
        Token token = tokens.getTokenByAccount(accountParameters);
        if (timeStepSize != null && timeStepSize > 0 && token != null) {
            token.setTimeStepSize(timeStepSize);
            tokens.registerToken(token, accountParameters);
        } else {
            // The raw answer goes into the log, including any error code the repository returned
            // instead of a body.
            logWarning("token lifetime not updated, answer: " + serverResponse);
        }
    }

    private Integer readTimeStepSize(String serverResponse) throws RsaException {
        String accountID = accountParameters.getClientId();
        // Gson gives null for an empty answer, and a bare error code is not a JSON object, so Gson
        // throws JsonSyntaxException, which the caller catches.
        BusinessRequest businessResponse = gson.fromJson(serverResponse, BusinessRequest.class);
        if (businessResponse == null || businessResponse.k == null || businessResponse.m == null) {
            return null;
        }
        RSAPrivateKey prvDeviceKey = encryptor.readRSAPrivateKeyFromFile(accountID, DEVICE_PRIVATE_KEY_FILE);
        // rsaDecrypt unwraps the AES key with the device private key and throws RsaException on
        // failure; a null from the AES step is caught by the check below.
        String data = encryptor.decryptAESData(businessResponse.m, encryptor.rsaDecrypt(businessResponse.k, prvDeviceKey));
        if (data == null || !encryptor.rsaValidateSigning(businessResponse.s, data,
                encryptor.readRSAPublicKeyFromFile(accountID, DID_PUBLIC_KEY_FILE))) {
            return null;
        }
        // The signature is checked before the content is read; each missing level of factors or
        // mobileTokens returns null rather than throwing.
        SoftOTPUpdateResponseMessage message = gson.fromJson(data, SoftOTPUpdateResponseMessage.class);
        if (message == null || message.getFactors() == null || message.getFactors().getMobileTokens() == null) {
            return null;
        }
        MobileTokens mobileTokens = message.getFactors().getMobileTokens();
        return mobileTokens.getTimeStepSize();
    }

    private void logWarning(String message) {
        LogUtils.logWarningWithPriority(getClass().getSimpleName(), "onServerResponse", message,
                LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
    }
}
