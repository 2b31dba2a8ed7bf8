/*
 * Runs a face-capture authentication for one transaction passed in the launching intent as JSON.
 * onCreate parses the transaction and saves its account name and registration date, then either
 * asks the user to confirm or goes straight to fetching liveness settings. configLiveness sends an
 * encrypted, signed config request whose result comes back through onReceiveServerConfig or
 * onErrorServerConfig. If no server request is needed, it calls onReceiveServerConfig itself.
 * onReceiveServerConfig builds the FaceIDAuthAPI and starts the capture. Its callbacks upload the
 * captured face through FaceAuthenticationController or report the error, and finish the activity.
 */
package net.teldalix.did.face_auth.transaction;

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

import java.nio.charset.Charset;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.contracts.UploadUserFace;
import net.teldalix.did.face_auth.model.ConfigFaceAuthCreatorFactory;
import net.teldalix.did.face_auth.model.FaceMatchingResponse;
import net.teldalix.did.face_auth.model.GeneralFaceResponse;
import net.teldalix.did.face_auth.registration.listener.FaceIDReceiveConfig;
import net.teldalix.did.face_auth.task.FaceIDGetConfigTask;
import net.teldalix.did.firebase_service.payload.BusinessRequest;
import net.teldalix.did.firebase_service.payload.TransactionConfigRequest;
import net.teldalix.did.push_auth.compatibility.VersionUtils;
import net.teldalix.did.utils.DIDAlertDialog;
import net.teldalix.faceid.authenticator.FaceIDAuthAPI;
import net.teldalix.faceid.authenticator.model.FaceIDAuthError;
import net.teldalix.faceid.authenticator.model.FaceStructure;
import net.teldalix.liveness.model.Gesture;
import net.teldalix.liveness.model.LivenessConfigProperties;

/**
 * Acts as the FaceIDReceiveConfig listener handed to FaceIDGetConfigTask, so the server config
 * response drives the rest of the flow.
 */
public class FaceAuthenticationActivity extends Activity implements FaceIDReceiveConfig {

    private static final String TAG = FaceAuthenticationActivity.class.getName();
    /**
     * Intent extra holding a server response message; when present, the confirm dialog is skipped
     * and the message is shown before capture restarts.
     */
    public static final String TOAST_KEY = "toast";
    private Context mContext;
    private AccountController accountController;
    private TransactionInfo transactionInfo;
    /**
     * Stays null until configFaceID obtains non-null liveness properties; onReceiveServerConfig
     * checks it before starting capture.
     */
    private FaceIDAuthAPI api;
    private Persistence persistence;
    private GeneralEncryptor encryptHelper;
    private DeviceRecognition deviceRecognition;
    private FaceAuthenticationController faceAuthenticationController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        mContext = FaceAuthenticationActivity.this;
        // Must run before startProcess, which reads transactionInfo and the persisted account
        // values set here.
        initAttributes(extras);
        // Window features must be requested before any content is attached, so this comes before
        // any dialog is shown.
        viewConfig();
        startProcess();
    }

    private void startProcess() {
        if (transactionInfo == null) {
            // Without a transaction there is nothing to authenticate.
            finish();
        } else if (isFirstProcess()) {
            showConfirmDialog();
        } else {
            configLiveness();
        }
    }

    private boolean isFirstProcess() {
        // False both when extras are missing and when the toast extra is present; with no extras
        // transactionInfo stays null, so startProcess finishes first.
        return getIntent().getExtras() != null && !getIntent().getExtras().containsKey(TOAST_KEY);
    }

    private void initAttributes(Bundle extras) {
        Context context = getApplicationContext();
        // Persistence is assigned before buildTransactionInfo, which writes the account values
        // into it.
        persistence = PersistenceFactory.getNewPersistenceInstance(context);
        encryptHelper = SdkInjector.getSdkInjector(context).buildGeneralEncryptor();
        deviceRecognition = SdkInjector.getSdkInjector(context).buildDeviceRecognition();
        accountController = SdkInjector.getSdkInjector(context).buildAccountController();
        transactionInfo = buildTransactionInfo(extras);
        faceAuthenticationController = DetectID.sdk(context).FACE_API.getFaceAuthenticationController();
    }

    private void viewConfig() {
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    }

    /**
     * Shows the transaction subject and message and waits for the user before any network call or
     * capture begins.
     */
    private void showConfirmDialog() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DIDAlertDialog.createInstance(FaceAuthenticationActivity.this.mContext)
                        .withTitleText(transactionInfo.subject)
                        .withMessageText(transactionInfo.message)
                        .withPositiveButtonText(persistence.get("BUTTON_START_FACE_PROCESS_TEXT", "<FaceRegistrationViewProperties.BUTTON_START_FACE_PROCESS_TEXT>"))
                        .withNegativeButtonText(persistence.get("BUTTON_CANCEL_FACE_PROCESS_TEXT", "<FaceRegistrationViewProperties.BUTTON_CANCEL_FACE_PROCESS_TEXT>"))

                        .withDIDAlertDialogListener(new DIDAlertDialog.DIDAlertDialogListener() {
                            @Override
                            public void onDialogPositiveClick(AlertDialog dialog) {
                                // The negative button dismisses and closes the activity with no
                                // capture started.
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

        // runOnUiThread runs the dialog code on the main thread, posting it there if the caller is
        // on another thread.
        runOnUiThread(runnable);
    }


    /**
     * Called only after api has been built, so api.start() here has a valid target.
     */
    private void activityLogic() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String representation = extras.getString("face_authentication_object", "");
            // Re-reads the transaction from the same extra, replacing the instance parsed in
            // onCreate.
            transactionInfo = new Gson().fromJson(representation, TransactionInfo.class);

            if (extras.containsKey(TOAST_KEY)) {
                String title = persistence.get("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE", "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_TITLE>");

                String message = extras.getString(TOAST_KEY);

                String positive = persistence.get("FACE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK", "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_OK>");

                // No negative label is passed; the positive button starts the capture (see
                // createResponseDialog).
                createResponseDialog(title, message, positive, null);
            } else {
                // The controller is told the transaction was opened only when it carries an ID;
                // capture starts either way.
                if (transactionInfo.transactionID != null)
                    faceAuthenticationController.onfaceTransactionOpenListener(transactionInfo);

                api.start();
            }

        } else {
            if (transactionInfo.transactionID != null)
                faceAuthenticationController.onfaceTransactionOpenListener(transactionInfo);

            api.start();
        }

    }


    /**
     * Assigns the field as well as returning it; with null extras it returns the field unchanged,
     * which is null on first creation.
     */
    private TransactionInfo buildTransactionInfo(Bundle extras) {

        if (extras != null) {
            String value = extras.getString("face_authentication_object", "");
            transactionInfo = new Gson().fromJson(value, TransactionInfo.class);
            // The config request and the upload are signed with this transaction's account.
            persistence.put("push_transaction_client_name", transactionInfo.account.organizationName);
            persistence.put("push_transaction_client_registration_date", transactionInfo.account.registrationDate);
        }

        return transactionInfo;
    }

    // Requests the face configuration from the server with an encrypted, signed payload
    private void configLiveness() {
        if (faceAuthenticationController.validateFaceIdTokenConfig(persistence)) {

            // A fresh AES key per request encrypts the payload; only its RSA-encrypted form is
            // sent.
            String aeskey = encryptHelper.generateRandomAESkey();
            String accountID = persistence.get("push_transaction_client_name", null);
            // 0 is the fallback when no registration date was stored.
            long registrationTimestamp  = persistence.get("push_transaction_client_registration_date", 0l);

            // Without a stored account there are no keys to sign with, so the locally stored
            // configuration is used instead.
            if(accountID != null){
                try {
	            	// Key files are indexed by name plus registration time, e.g. name "Org" with
	            	// timestamp 42 gives "Org-42".
	            	accountID = String.format("%s-%s", accountID, registrationTimestamp);

	                RSAPublicKey pblDIDKey = encryptHelper.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
	                RSAPrivateKey prvDeviceKey = encryptHelper.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");
	
	                TransactionConfigRequest transactionConfigRequest = new TransactionConfigRequest();
	                transactionConfigRequest.fingerprint = deviceRecognition.getDeviceFingerprintForServiceRequest(accountID);
	                BusinessRequest businessRequest = new BusinessRequest();
	                String transactionJson = new Gson().toJson(transactionConfigRequest);
	                // Hybrid scheme: k is the AES key encrypted with the server's public key, m is
	                // the JSON encrypted with AES, s is the JSON signed with the device private
	                // key.
	                String encryptedAES = encryptHelper.rsaEncrypt(aeskey, pblDIDKey);
	
	                businessRequest.m = encryptHelper.encryptAESData(transactionJson, aeskey);
	                businessRequest.s = encryptHelper.rsaSigning(transactionJson, prvDeviceKey);
	                businessRequest.k = encryptedAES;
	
	                // The service URL is stored AES-encrypted and is decrypted with a key kept in
	                // the same persistence.
	                String urlKey = persistence.get("push_notification_key", "");
	                String serviceUrl = persistence.get("push_notification_url_config", "");
	                String urlDecrypted = encryptHelper.decryptAESData(serviceUrl, urlKey);
	                String content = new Gson().toJson(businessRequest);
	                // Runs the request asynchronously with this activity as listener; the header
	                // is chosen from the transaction's version.
	                GenericTask<String> genericTask = new GenericTask<>(new FaceIDGetConfigTask(this.mContext, urlDecrypted, content, this, false, (VersionUtils.retrieveConfigServiceHeader(VersionUtils.getVersion(transactionInfo))), persistence, faceAuthenticationController));
	                genericTask.execute();
	            	}catch(Exception e){
	            		Log.e(TAG, e.getMessage(), e);
	            		finish();
	            	}
            }else {
                onReceiveServerConfig();
            }
        } else {
            // When the stored token config is not valid, capture proceeds directly on the stored
            // configuration.
            onReceiveServerConfig();
        }
    }

    private void configFaceID() {
        // The transaction's version selects which creator builds the liveness properties from
        // persistence.
        LivenessConfigProperties livenessConfigProperties = ConfigFaceAuthCreatorFactory.getCreator(VersionUtils.getVersion(transactionInfo))
                .createAuthenticationConfigFaceAuth(persistence, transactionInfo);

        if (livenessConfigProperties != null) {

            // Each callback ends the activity, so one capture attempt is run per activity
            // instance.
            api = new FaceIDAuthAPI(mContext, livenessConfigProperties) {
                @Override
                public void onSuccess(FaceStructure faceStructure) {
            	    // Only the first template is marked; an empty template list would throw here.
            	    faceStructure.getFaceTemplates().get(0).setMock("NEUTRAL");
            	    String plainFaceStructure = new Gson().toJson(faceStructure);
                    // The face structure is uploaded as the UTF-8 bytes of its JSON.
                    byte[] arrayFace = FaceAuthenticationActivity.this.fromStringToBytes(plainFaceStructure);

                    String accountID = FaceAuthenticationActivity.this.persistence.get("push_transaction_client_name", null);
                    long registrationTimestamp  = FaceAuthenticationActivity.this.persistence.get("push_transaction_client_registration_date", 0l);
                    // Rebuilds the same name-timestamp identifier used in configLiveness to find
                    // the key files.
                    accountID = String.format("%s-%s", accountID, registrationTimestamp);
                    String additionalInfo = FaceAuthenticationActivity.this.persistence.get("ADDITIONAL_INFO_FACE", "");
                    GeneralEncryptor generalEncryptor = SdkInjector.getSdkInjector(FaceAuthenticationActivity.this.mContext).buildGeneralEncryptor();
                    RSAPublicKey pblDIDKey = generalEncryptor.readRSAPublicKeyFromFile(accountID, "DIDPublicKeyFileName");
                    RSAPrivateKey prvDeviceKey = generalEncryptor.readRSAPrivateKeyFromFile(accountID, "DevicePrivateKeyFileName");

                    // The controller packages the face bytes with the keys, additional info,
                    // transaction ID and response URL, then sends them.
                    UploadUserFace uploadUserFace = FaceAuthenticationActivity.this.faceAuthenticationController.getUserFaceAuthenticationForTransaction(pblDIDKey, prvDeviceKey, additionalInfo, FaceAuthenticationActivity.this.transactionInfo.transactionID, arrayFace, FaceAuthenticationActivity.this.transactionInfo.urlToResponse);
                    FaceAuthenticationActivity.this.faceAuthenticationController.sendFaceAuthenticationProcess(uploadUserFace, FaceAuthenticationActivity.this.transactionInfo);

                    FaceAuthenticationActivity.this.finish();
                }

                @Override
                public void onTimeout(Gesture gesture) {
                    FaceAuthenticationActivity.this.finish();

                }

                @Override
                public void onError(FaceIDAuthError faceIDAuthError) {

                    // Only FACE_NOT_FOUND and PERMISSION_DENY are reported to the controller,
                    // wrapped with the current transaction; other error types just close the
                    // activity.
                    switch (faceIDAuthError.getErrorType()) {

                        case FACE_NOT_FOUND:
                        case PERMISSION_DENY:
                            FaceMatchingResponse response = new GeneralFaceResponse();
                            response.setTransactionInfo(FaceAuthenticationActivity.this.transactionInfo);
                            faceAuthenticationController.onFaceNotFoundListener(response);

                            break;
                    }

                    FaceAuthenticationActivity.this.finish();

                }

                @Override
                public void onExit() {
                    FaceAuthenticationActivity.this.finish();
                }
            };
        } else {
            // No liveness properties means capture cannot be configured, so the activity closes
            // and onReceiveServerConfig skips activityLogic.
            finish();
        }
    }

    /**
     * Shows a server message; it is reached only from activityLogic, after api has been built.
     */
    private void createResponseDialog(final String title, final String message, final String positive, final String negative) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                DIDAlertDialog.createInstance(FaceAuthenticationActivity.this.mContext)
                        .withTitleText(title)
                        .withMessageText(message)
                        .withPositiveButtonText(positive)
                        .withNegativeButtonText(negative)
                        .withDIDAlertDialogListener(new DIDAlertDialog.DIDAlertDialogListener() {
                            @Override
                            public void onDialogPositiveClick(AlertDialog dialog) {
                                // Confirming the message starts the capture.
                                FaceAuthenticationActivity.this.api.start();
                                dialog.dismiss();

                            }

                            @Override
                            public void onDialogNegativeClick(AlertDialog dialog) {
                                // Dismissing leaves the activity open with no capture running.
                                dialog.dismiss();
                            }
                        }).build().show();
            }
        };

        runOnUiThread(runnable);
    }
    
    public byte[] fromStringToBytes(String plainFaceStructure){
	     // Fixed UTF-8 keeps the uploaded bytes independent of the device's default charset.
	     return plainFaceStructure.getBytes(Charset.forName("UTF-8"));
    }

    @Override
    public void onReceiveServerConfig() {
        // configFaceID either sets api or finishes the activity; the null check avoids starting
        // capture in the second case.
        configFaceID();
        if (api != null) {
            activityLogic();
        }

    }

    @Override
    public void onErrorServerConfig() {
        // A failed config request ends the activity without capture.
        finish();
    }
}
