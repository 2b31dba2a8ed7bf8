/*
 * Keeps the face settings and the shared listeners, and turns a captured face into an upload.
 * startFaceAuthenticationProcess stores the transaction's organization name and registration date
 * in Persistence. buildUploadUserFace and both send methods read those values back, so that call
 * must come first or the wrong account is used. setFaceIDPreferencesFromConfig stores each flow's
 * server configuration. Uploads are built with a fresh AES key, signed with the device key, and
 * handed to a GenericTask that reports to the static listeners.
 */
package net.teldalix.did.face_auth;

import android.content.Context;
import android.content.Intent;
import android.util.Base64;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import net.teldalix.did.application.utils.NotNullObject;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.config.payload.response.faceid.Face;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.face_auth.contracts.FaceNotFoundListener;
import net.teldalix.did.face_auth.contracts.TooltipViewProperties;
import net.teldalix.did.face_auth.contracts.UploadUserFace;
import net.teldalix.did.face_auth.model.FaceMatchingResponse;
import net.teldalix.did.face_auth.registration.listener.FaceIDReceiveConfig;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationOpenListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationReceivedListener;
import net.teldalix.did.face_auth.registration.listener.FaceRegistrationServerResponseListener;
import net.teldalix.did.face_auth.task.FaceIDAuthenticationTask;
import net.teldalix.did.face_auth.task.FaceIDRegistrationTask;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionOpenListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionReceivedListener;
import net.teldalix.did.face_auth.transaction.listener.FaceTransactionServerResponseListener;
import net.teldalix.did.firebase_service.payload.AdditionalInfo;
import net.teldalix.did.firebase_service.payload.BusinessConfig;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.firebase_service.payload.TransactionRequest;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;

/**
 * Coordinates face enrollment and face authentication: stores the server's face configuration,
 * builds the signed and encrypted uploads, sends them and routes events to the listeners.
 */
public class FaceAuthenticationController {

    private static final String TAG = FaceAuthenticationController.class.getName();

    private final Context myContext;
    private final Persistence persistence;
    private final AccountController accountController;
    /**
     * The encryptor and device recognition come from the SDK injector rather than from constructor
     * arguments.
     */
    private final GeneralEncryptor encryptHelper;
    private final DeviceRecognition deviceRecognition;

    /**
     * Held per instance, unlike the static listeners, so a value set on one controller isn't seen
     * by another.
     */
    private TooltipViewProperties tooltipViewProperties;

    /**
     * The listeners are static because the API and the push path each build their own controller,
     * and both must reach what the host set.
     */
    private static FaceRegistrationServerResponseListener faceRegistrationServerResponseListener;
    private static FaceTransactionServerResponseListener faceTransactionServerResponseListener;
    private static FaceRegistrationReceivedListener faceRegistrationReceivedListener;
    private static FaceTransactionReceivedListener faceTransactionReceivedListener;
    private static FaceNotFoundListener faceNotFoundListener;
    private static FaceRegistrationOpenListener faceRegistrationOpenListener;
    private static FaceTransactionOpenListener faceTransactionOpenListener;

    public FaceAuthenticationController(Context context, Persistence persistence, AccountController accountController) {
        this.myContext = context;
        this.persistence = persistence;
        this.accountController = accountController;
        encryptHelper = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
        deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
    }

/******************************* LISTENERS **********************************************************/
    public void setFaceRegistrationServerResponseListener(FaceRegistrationServerResponseListener listener) {
        // Each setter replaces the shared listener for every controller instance; passing null
        // silences that event.
        faceRegistrationServerResponseListener = listener;
    }

    public void setFaceTransactionServerResponseListener(FaceTransactionServerResponseListener listener) {
        faceTransactionServerResponseListener = listener;
    }

    public void setfaceRegistrationReceivedListener(FaceRegistrationReceivedListener listener) {
        faceRegistrationReceivedListener = listener;
    }

    public void setfaceAuthenticationRequestListener(FaceTransactionReceivedListener listener) {
        faceTransactionReceivedListener = listener;
    }

    public void setFaceNotFoundListener(FaceNotFoundListener listener) {
        faceNotFoundListener = listener;
    }

    public void setFaceRegistrationOpenListener(FaceRegistrationOpenListener listener) {
        faceRegistrationOpenListener = listener;
    }

    public void setFaceTransactionOpenListener(FaceTransactionOpenListener listener) {
        faceTransactionOpenListener = listener;
    }

    /**
     * Events are dropped when no listener is set. The same holds for every method below.
     */
    public void onReceivefaceRegistrationNotification() {
        if (faceRegistrationReceivedListener != null) {
            faceRegistrationReceivedListener.onFaceRegistrationReceived();
        }
    }

    public void onReceivefaceAuthenticationNotification(TransactionInfo transactionInfo) {
        if (faceTransactionReceivedListener != null) {
            faceTransactionReceivedListener.onFaceTransactionReceived(transactionInfo);
        }
    }

    public void onfaceRegistrationOpen() {
        if (faceRegistrationOpenListener != null) {
            faceRegistrationOpenListener.onFaceRegistrationOpen();
        }
    }

    public void onfaceTransactionOpenListener(TransactionInfo transactionInfo) {
        if (faceTransactionOpenListener != null) {
            faceTransactionOpenListener.onFaceTransactionOpen(transactionInfo);
        }
    }

    public void onFaceNotFoundListener(FaceMatchingResponse response) {
        if (faceNotFoundListener != null) {
            faceNotFoundListener.onFaceNotFound(response);
        }
    }
/******************************* LISTENERS **********************************************************/

    public void setTooltipViewProperties(TooltipViewProperties tooltipViewProperties) {
        this.tooltipViewProperties = tooltipViewProperties;
    }

    public TooltipViewProperties getTooltipViewProperties() {
        return tooltipViewProperties;
    }

    /**
     * The map is stored as encrypted JSON and sent with every later face upload until it is
     * replaced.
     */
    public void setFaceAuthenticationResponseAdditionalInfo(Map<String, String> additionalInfo) {
        // Uses the encryptor's one-argument AES call, which the one-argument decrypt in
        // buildUploadUserFace reverses. A null map is stored as encrypted "null" and later parses
        // back to no entries.
        String info = encryptHelper.encryptAESData(new Gson().toJson(additionalInfo));
        persistence.put("ADDITIONAL_INFO_FACE", info);
    }

    /**
     * Opens the authentication screen for the transaction. Its account becomes the one whose keys
     * the screen uses.
     */
    public void startFaceAuthenticationProcess(TransactionInfo transactionInfo) {
        // buildUploadUserFace joins the name and date saved here as name-date for the fingerprint,
        // and both send methods read the date.
        persistence.put("push_transaction_client_name", transactionInfo.account.organizationName);
        persistence.put("push_transaction_client_registration_date", transactionInfo.account.registrationDate);
        Intent intent = new Intent(myContext, FaceAuthenticationActivity.class);
        // The whole TransactionInfo goes to the screen as JSON in this extra.
        intent.putExtra("face_authentication_object", new Gson().toJson(transactionInfo, TransactionInfo.class));
        // Required because myContext may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(intent);
    }

/******************************* CONFIG **********************************************************/
    /**
     * True when the last face push brought a config token, so the configuration can be requested
     * from the server; otherwise the stored configuration is used.
     */
    public boolean validateFaceIdTokenConfig(Persistence persistence) {
        // Checks the store passed in, not the controller's own. A token that was never stored
        // reads as the empty default, which gives false.
        return !persistence.get(PushAuthenticationPreferences.PUSH_NOTIFICATION_NEW_TOKEN_CONFIG, "").isEmpty();
    }

    /**
     * Stores the enrollment or authentication part of the server's face configuration, which the
     * config creators read, and tells the listener. A missing or unreadable part is an error.
     */
    public void setFaceIDPreferencesFromConfig(String result, Persistence persistence, FaceIDReceiveConfig faceIDReceiveConfig, boolean isRegistration) {
        Gson gson = new Gson();
        BusinessConfig config = null;
        try {
            // Unreadable JSON is logged and leaves config null, which is then handled like a
            // missing part.
            config = gson.fromJson(result, BusinessConfig.class);
        } catch (JsonSyntaxException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        Face face = config == null || config.factors == null ? null : config.factors.face;
        // isRegistration picks face.enrollment, otherwise face.authentication; a null at any step
        // leaves flowConfig null.
        NotNullObject flowConfig = face == null ? null : isRegistration ? face.enrollment : face.authentication;

        if (flowConfig == null || flowConfig.isEmpty()) {
            faceIDReceiveConfig.onErrorServerConfig();
        } else {
            // The chosen part is written back as JSON to the store passed in, under the
            // registration key or the authentication key.
            persistence.put(isRegistration ? "FACE_REGISTRATION_GESTURES_AVAILABLE" : "FACE_AUTHENTICATION_GESTURES_AVAILABLE", gson.toJson(flowConfig));
            faceIDReceiveConfig.onReceiveServerConfig();
        }
    }
/******************************* CONFIG **********************************************************/

/******************************* UPLOAD **********************************************************/
    public UploadUserFace getUserFaceRegistrationForTransaction(RSAPublicKey pblDIDKey, RSAPrivateKey prvDeviceKey, String additionalInfo, String transactionID, byte[] face, String url) {
        // Registration and authentication build identical uploads; only the send method differs.
        return buildUploadUserFace(pblDIDKey, prvDeviceKey, additionalInfo, transactionID, face, url);
    }

    public UploadUserFace getUserFaceAuthenticationForTransaction(RSAPublicKey pblDIDKey, RSAPrivateKey prvDeviceKey, String additionalInfo, String transactionID, byte[] face, String url) {
        return buildUploadUserFace(pblDIDKey, prvDeviceKey, additionalInfo, transactionID, face, url);
    }

    /**
     * As the voice uploads: the request JSON goes AES-encrypted in m with the AES key RSA-encrypted
     * in k, s signs the JSON followed by the raw face bytes, and the face file holds the face
     * AES-encrypted with the same key.
     */
    private UploadUserFace buildUploadUserFace(RSAPublicKey pblDIDKey, RSAPrivateKey prvDeviceKey, String additionalInfo, String transactionID, byte[] face, String url) {
        Gson gson = new Gson();
        // One new AES key per upload encrypts both m and the face file. It also goes out
        // RSA-encrypted in k and stays plain in AESKey.
        String aesKey = encryptHelper.generateRandomAESkey();
        // Built from the values startFaceAuthenticationProcess stored; without them the id reads
        // "null-0".
        String accountID = String.format("%s-%s", persistence.get("push_transaction_client_name", null),
                persistence.get("push_transaction_client_registration_date", 0L));

        TransactionRequest transactionRequest = new TransactionRequest();
        transactionRequest.fingerprint = deviceRecognition.getDeviceFingerprintForServiceRequest(accountID);
        transactionRequest.transactionId = transactionID;
        // Starts empty rather than null, so the JSON carries an empty list when no info was set.
        transactionRequest.additionalInfo = new ArrayList<>();

        // Stored encrypted by setFaceAuthenticationResponseAdditionalInfo; nothing parses when none
        // was set.
        Map<String, String> map = gson.fromJson(encryptHelper.decryptAESData(additionalInfo), Map.class);
        if (map != null) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                AdditionalInfo info = new AdditionalInfo();
                info.key = entry.getKey();
                info.value = entry.getValue();
                transactionRequest.additionalInfo.add(info);
            }
        }

        String json = gson.toJson(transactionRequest);
        // The signed bytes are the UTF-8 JSON followed by the face. For example, a 300-byte JSON
        // and a 20,000-byte face give 20,300 bytes, and changing either part or their order
        // changes s.
        byte[] signed = VoiceAuthenticationController.concatenateByteArrays(json.getBytes(Charset.forName("UTF-8")), face);

        BusinessRequest businessRequest = new BusinessRequest();
        // Base64.DEFAULT wraps the signature text into lines.
        businessRequest.s = Base64.encodeToString(encryptHelper.rsaSigning(signed, prvDeviceKey), Base64.DEFAULT);
        // m holds only the JSON; the face travels separately, in the file.
        businessRequest.m = encryptHelper.encryptAESData(json, aesKey);
        businessRequest.k = encryptHelper.rsaEncrypt(aesKey, pblDIDKey);

        // One file per transaction id in the app's files directory; a new upload for the same id
        // overwrites it.
        File faceFile = new File(myContext.getFilesDir(), "FACE-" + transactionID);
        try (FileOutputStream out = new FileOutputStream(faceFile)) {
            out.write(encryptHelper.encryptAESData(face, aesKey));
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }

        UploadUserFace uploadUserFace = new UploadUserFace();
        // The caller's URL is passed on unchanged as the upload target.
        uploadUserFace.server = url;
        // Immutable list holding the single face file.
        uploadUserFace.facefile = Collections.singletonList(faceFile);
        uploadUserFace.pblDIDKey = pblDIDKey;
        uploadUserFace.encryptContent = gson.toJson(businessRequest);
        uploadUserFace.AESKey = aesKey;
        return uploadUserFace;
    }

    public void sendFaceRegistrationProcess(UploadUserFace uploadUserFace) {
        // Read again here; the date is 0 when startFaceAuthenticationProcess never stored one.
        long clientDate = persistence.get("push_transaction_client_registration_date", 0L);
        // The static listener is read when the task is built, so a later setter doesn't reach this
        // task.
        new GenericTask<>(new FaceIDRegistrationTask(myContext, uploadUserFace, clientDate,
                faceRegistrationServerResponseListener, persistence, accountController)).execute();
    }

    public void sendFaceAuthenticationProcess(UploadUserFace uploadUserFace, TransactionInfo transactionInfo) {
        long clientDate = persistence.get("push_transaction_client_registration_date", 0L);
        new GenericTask<>(new FaceIDAuthenticationTask(myContext, uploadUserFace, clientDate,
                faceTransactionServerResponseListener, transactionInfo, accountController, persistence)).execute();
    }
/******************************* UPLOAD **********************************************************/
}
