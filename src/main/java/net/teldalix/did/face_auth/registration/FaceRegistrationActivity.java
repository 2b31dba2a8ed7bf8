/*
 * Drives face enrollment on screen. onCreate reads a JSON transaction from the intent extras,
 * copies its fields into persistence, and either asks the user to confirm or, when the extras
 * carry a server response under TOAST, goes straight on. configLiveness may first fetch face
 * configuration with an AES-encrypted, RSA-signed request, handing this activity to the task as
 * its FaceIDReceiveConfig listener. onReceiveServerConfig then builds the liveness API through
 * configFaceID, and activityLogic starts it or shows the response dialog. The api field is the
 * shared state: it is only non-null after configFaceID succeeds, and every start call relies on
 * that.
 */
package net.teldalix.did.face_auth.registration;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.google.gson.Gson;

import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.model.ConfigFaceAuthCreatorFactory;
import net.teldalix.did.face_auth.registration.listener.FaceIDAuthAPIListener;
import net.teldalix.did.face_auth.registration.listener.FaceIDReceiveConfig;
import net.teldalix.did.face_auth.task.FaceIDGetConfigTask;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.firebase_service.payload.TransactionConfigRequest;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.compatibility.VersionUtils;
import net.teldalix.did.utils.DIDAlertDialog;
import net.teldalix.faceid.authenticator.FaceIDAuthAPI;
import net.teldalix.liveness.model.LivenessConfigProperties;

/**
 * Activity that will register a new Face. If the intent carries a server response,
 * a response dialog is shown instead of the confirmation dialog.
 */




public class FaceRegistrationActivity extends Activity implements FaceIDReceiveConfig, FaceRegistrationContract.View {

    private static final String TAG = FaceRegistrationActivity.class.getName();


    /**
     * Holds the activity itself rather than the application context, because the dialogs built in
     * the runnables need a context that owns a window.
     */
    private Context mContext;

    private TransactionInfo transactionInfo;
    private FaceAuthenticationController faceAuthenticationController;

    private Persistence persistence;
    private AccountController accountController;
    private GeneralEncryptor encryptor;
    private DeviceRecognition deviceRecognition;
    /**
     * Liveness API, assigned only in configFaceID when a liveness config exists, so it stays null
     * if that step finishes the activity.
     */
    private FaceIDAuthAPI api;

    /**
     * Extras key whose presence marks a launch carrying a server response message; it decides
     * between the confirmation dialog and the response dialog.
     */
    public static final String TOAST = "toast";


    /**
     * {@inheritDoc}
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();

        mContext = this;

        initDependencies(extras);
        // requestFeature only works before content is added to the window, so this runs in
        // onCreate ahead of any dialog.
        viewConfig();
        startProcess();

    }

    private void initDependencies(Bundle extras){

        Context context = getApplicationContext();
        encryptor = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
        accountController = SdkInjector.getSdkInjector(context).buildAccountController();
        // persistence is set before buildTransactionInfo on the next line, which writes the
        // transaction's fields into it; swapping the two would write into a null store.
        persistence = PersistenceFactory.getNewPersistenceInstance(context);
        deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
        transactionInfo = buildTransactionInfo(extras);

        faceAuthenticationController = DetectID.sdk(context).FACE_API.getFaceAuthenticationController();
    }

    /**
     * Chooses the entry path: no transaction ends the activity, a first launch asks for
     * confirmation, and a launch with a TOAST extra goes straight to configLiveness.
     */
    private void startProcess() {
        if (transactionInfo == null) {
            // Without a transaction there is nothing to register.
            finish();
        } else if (isFirstProcess()) {
            showConfirmDialog();
        } else {
            configLiveness();
        }
    }

    // True when extras are present but carry no server response
    private boolean isFirstProcess() {
        return getIntent().getExtras() != null &&
                !getIntent().getExtras().containsKey(TOAST);
    }

    private void viewConfig() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }


    private void showConfirmDialog() {
        // Built inside a Runnable and posted with runOnUiThread so the dialog is always created on
        // the main thread, whatever thread calls this.
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                // Each persistence.get supplies the quoted placeholder when no button text has
                // been stored under that key.
                DIDAlertDialog.createInstance(mContext)
                        .withTitleText(transactionInfo.subject)
                        .withMessageText(transactionInfo.message)
                        .withPositiveButtonText(persistence.get("BUTTON_START_FACE_PROCESS_TEXT", "<FaceRegistrationViewProperties.BUTTON_START_FACE_PROCESS_TEXT>"))
                        .withNegativeButtonText(persistence.get("BUTTON_CANCEL_FACE_PROCESS_TEXT", "<FaceRegistrationViewProperties.BUTTON_CANCEL_FACE_PROCESS_TEXT>"))
                        .withDIDAlertDialogListener(new DIDAlertDialog.DIDAlertDialogListener() {
                            @Override
                            public void onDialogPositiveClick(AlertDialog dialog) {
                                // Confirming starts the config step, which ends up starting
                                // liveness; cancelling instead ends the activity with nothing
                                // registered.
                                configLiveness();
                                dialog.dismiss();
                            }

                            @Override
                            public void onDialogNegativeClick(AlertDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        }).build().show();
            }
        };

        runOnUiThread(runnable);
    }

    private void configLiveness() {
        // When the stored face-ID token config fails validation, the server request is skipped and
        // onReceiveServerConfig proceeds with what persistence already holds.
        boolean validFaceIdTokenConfig = faceAuthenticationController.validateFaceIdTokenConfig(persistence);

        if (validFaceIdTokenConfig) {
            String AESkey = encryptor.generateRandomAESkey();

            // This value was just written from transactionInfo.account in buildTransactionInfo when
            // extras were present.
            String accountName = persistence.get("push_transaction_client_name", null);
            // 0 is the fallback when no registration date was stored.
            long registrationDate = persistence.get("push_transaction_client_registration_date", 0L);

            if (accountName != null) {
                RSAPrivateKey prvKey;
                RSAPublicKey pbKey;
                try {
                    // Request the face configuration with an encrypted and signed payload
                    String deviceName = String.format("%s-%s", accountName, registrationDate);
                    pbKey = encryptor.readRSAPublicKeyFromFile(deviceName, "DIDPublicKeyFileName");
                    prvKey = encryptor.readRSAPrivateKeyFromFile(deviceName, "DevicePrivateKeyFileName");

                    TransactionConfigRequest transactionConfigRequest = new TransactionConfigRequest();
                    transactionConfigRequest.fingerprint = deviceRecognition.getDeviceFingerprintForServiceRequest(deviceName);
                    BusinessRequest businessRequest = new BusinessRequest();

                    // The same plaintext JSON is encrypted into m and signed into s, while the
                    // one-off AES key travels in k, RSA-encrypted under the public key read above.
                    String signText = new Gson().toJson(transactionConfigRequest);

                    String encryptedAES = encryptor.rsaEncrypt(AESkey, pbKey);

                    businessRequest.m = encryptor.encryptAESData(signText, AESkey);
                    businessRequest.s = encryptor.rsaSigning(signText, prvKey);
                    businessRequest.k = encryptedAES;
                    String requestStr = new Gson().toJson(businessRequest);
                    // The endpoint is kept encrypted in persistence and decrypted here with the
                    // stored key; empty strings are the fallbacks when either value is missing.
                    String urlKey = persistence.get("push_notification_key", "");
                    String urlToResponse = persistence.get("push_notification_url_config", "");
                    String url = encryptor.decryptAESData(urlToResponse, urlKey);

                    // This activity is passed as the FaceIDReceiveConfig listener, whose callbacks
                    // are onReceiveServerConfig and onErrorServerConfig; the header value depends
                    // on the transaction's version.
                    GenericTask<String> task = new GenericTask<>(new FaceIDGetConfigTask(mContext, url, requestStr,
                            this, true, VersionUtils.retrieveConfigServiceHeader(VersionUtils.getVersion(transactionInfo)), persistence, faceAuthenticationController));
                    task.execute();

                } catch (Exception e) {
                    // Any failure in reading keys, encrypting, signing or building the request
                    // ends the activity without registering.
                    Log.e(TAG, e.getMessage(), e);
                    finish();
                }

            } else {
                // Without a stored account name no key files can be located, so the server fetch
                // is skipped.
                onReceiveServerConfig();
            }
        } else {
            onReceiveServerConfig();
        }


    }

    private void configFaceID() {
        // The creator is chosen by transaction version and builds registration liveness settings
        // from persistence and the transaction.
        LivenessConfigProperties livenessConfig = ConfigFaceAuthCreatorFactory.getCreator(VersionUtils.getVersion(transactionInfo))
                .createRegistrationConfigFaceAuth(persistence, transactionInfo);

        if (livenessConfig != null) {

            api = new FaceIDAuthAPIListener(mContext, livenessConfig, this, transactionInfo, persistence, faceAuthenticationController);
        } else {
            // A null config leaves api null, which onReceiveServerConfig checks before calling
            // activityLogic.
            finish();

        }
    }

    /**
     * Parses the face_enrollment_object JSON extra, marks it as FACE_ENROLLMENT and mirrors its
     * subject, message, ID, response URL and account data into persistence, where configLiveness
     * later reads the account name and registration date. With no extras it returns the current
     * field unchanged, which is null on first creation, so startProcess finishes.
     */
    private TransactionInfo buildTransactionInfo(Bundle extras)
    {
        if(extras != null) {
            String transactionFaceJson = extras.getString("face_enrollment_object", "");
            transactionInfo = new Gson().fromJson(transactionFaceJson, TransactionInfo.class);
            transactionInfo.biometricTransactionType = TransactionInfo.BiometricTransactionType.FACE_ENROLLMENT;

            persistence.put(PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);
            persistence.put("transaction_message", transactionInfo.message);
            persistence.put("transactionFace_id", transactionInfo.transactionID);
            persistence.put("face_enrollment_url", transactionInfo.urlToResponse);
            persistence.put("push_transaction_client_name", transactionInfo.account.organizationName);
            persistence.put("push_transaction_client_registration_date", transactionInfo.account.registrationDate);
            persistence.put("push_valid", true);
        }

        return transactionInfo;
    }

    /**
     * Re-reads the transaction from the same extra, replacing the field, then either shows the
     * server response dialog or notifies the controller and starts liveness; api must already be
     * non-null.
     */
    private void activityLogic() {
        Bundle extras = getIntent().getExtras();

        if (extras != null) {

            String transactionPushJson = extras.getString("face_enrollment_object", "");
            transactionInfo = new Gson().fromJson(transactionPushJson, TransactionInfo.class);

            if (extras.containsKey(TOAST)) {
                String title = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE", "<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_TITLE>");
                String message = extras.getString(TOAST);
                String ok = persistence.get("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK", "<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_OK>");
                String cancel = null;

                createResponseDialog(title, message, ok, cancel);
            } else {
                // The open notification is sent only for transactions with an ID, while liveness
                // starts either way.
                if(transactionInfo.transactionID != null){
                    faceAuthenticationController.onfaceRegistrationOpen();
                }
                api.start();
            }
        } else {
            if(transactionInfo.transactionID != null){
                faceAuthenticationController.onfaceRegistrationOpen();
            }
            api.start();
        }
    }

    /**
     * Reached either from the server config task or directly from configLiveness when the fetch is
     * skipped.
     */
    @Override
    public void onReceiveServerConfig() {
      
        configFaceID();
        // configFaceID must run first, because activityLogic calls start on the api it creates;
        // without a liveness config it creates none and finishes.
        if (api != null) {
            activityLogic();
        }
    }

    @Override
    public void onErrorServerConfig() {
        // A failed config fetch ends the activity with no liveness run.
        finish();
    }

    /**
     * Uses the same UI-thread pattern as showConfirmDialog; the positive button runs liveness with
     * the already built api, and the negative button closes the activity.
     */
    private void createResponseDialog(final String title, final String message, final String positive, final String negative) {
        Runnable runnable = new Runnable() {

            @Override
            public void run() {
                DIDAlertDialog.createInstance(mContext)
                        .withTitleText(title)
                        .withMessageText(message)
                        .withPositiveButtonText(positive)
                        .withNegativeButtonText(negative)
                        .withDIDAlertDialogListener(new DIDAlertDialog.DIDAlertDialogListener() {
                            @Override
                            public void onDialogPositiveClick(AlertDialog dialog) {
                                // api was set before activityLogic led here, so start runs on the
                                // configured instance.
                                api.start();
                                dialog.dismiss();
                            }

                            @Override
                            public void onDialogNegativeClick(AlertDialog dialog) {
                                dialog.dismiss();
                                finish();
                            }
                        }).build().show();
            }
        };

        runOnUiThread(runnable);
    }

    @Override
    public void close() {
        // Lets the view contract close the screen the same way the other exits do.
        finish();
    }
    /**
     * Replaces the store used by every later read and write in this activity; calling it after
     * onCreate leaves what buildTransactionInfo already wrote in the earlier store.
     */
    public void setPersistence(Persistence persistence){
        this.persistence = persistence;
    }
}
