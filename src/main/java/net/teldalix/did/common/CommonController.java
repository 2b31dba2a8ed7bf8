/*
 * Connects SDK start-up and push-message handling, keeping shared state in Persistence under
 * string keys. A push payload is checked with isValidPayload, then handed to subscribePayload.
 * There the PushManager calls back an inner PushHandler with a TransactionInfo, which stores the
 * common fields and sends the transaction to the push, alert, face or voice controllers by its
 * type, after which the icon badge count is applied. initDIDWithParams runs fingerprint checks,
 * connectivity registration and a badge reset, then starts the SDK version check.
 * onValidateSdkVersionIsSupported records that check's outcome in IS_SDK_SUPPORTED_VERSION and
 * tells the caller's listener. The three local broadcast receivers are static, so every controller
 * instance shares them.
 */
package net.teldalix.did.common;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.encryptor.legacy.api.GeneralEncryptor;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;
import com.google.gson.Gson;

import java.util.Map;

import javax.inject.Inject;

import net.teldalix.did.application.DeviceFingerprintValidate;
import net.teldalix.did.application.utils.Utils;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.events.BroadcastIntentType;
import net.teldalix.did.common.events.Broadcaster;
import net.teldalix.did.common.events.LocalBroadcaster;
import net.teldalix.did.common.events.receivers.CreateUniqueFingerprintReceiver;
import net.teldalix.did.common.events.receivers.DecryptAndEncryptReceiver;
import net.teldalix.did.common.events.receivers.NetworkChangeReceiver;
import net.teldalix.did.common.events.receivers.UpdateDeviceInfoReceiver;
import net.teldalix.did.common.exceptions.AppVersionException;
import net.teldalix.did.common.model.contract.InitParams;
import net.teldalix.did.common.model.contract.VersionSupport;
import net.teldalix.did.common.model.generic.GenericTask;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.common.tasks.CommonGetSupportedVersionTask;
import net.teldalix.did.common.transaction.TransactionInfo;
import net.teldalix.did.face_auth.FaceAuthenticationController;
import net.teldalix.did.face_auth.FacePushController;
import net.teldalix.did.face_auth.registration.FaceRegistrationActivity;
import net.teldalix.did.face_auth.transaction.FaceAuthenticationActivity;
import net.teldalix.did.inbox.TransactionInboxAPI;
import net.teldalix.did.libs.AppLifeCycleStatus;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.push_auth.PushAuthenticationPreferences;
import net.teldalix.did.push_auth.alert.model.PushAlertStatus;
import net.teldalix.did.push_auth.compatibility.PushHandler;
import net.teldalix.did.push_auth.compatibility.PushManager;
import net.teldalix.did.push_auth.compatibility.UpdatePhoneIDAccounts;
import net.teldalix.did.push_auth.compatibility.exceptions.PushVersionException;
import net.teldalix.did.voice_auth.VoiceAuthenticationController;
import net.teldalix.did.voice_auth.VoicePushController;
import me.leolin.shortcutbadger.ShortcutBadger;

public class CommonController {

    /**
     * Logged on each failure path of the version check: null params, a missing DID URL, or no URL
     * to query.
     */
    private static final String INITIALIZATION_ERROR_MESSAGE = "Error - Bad sdk initialization";
    /**
     * Payload key for the icon badge count. It is read only when badge numbers are enabled in
     * persistence.
     */
    private static final String PAYLOAD_BADGE = "b";
    
    private final Context myContext;
    private final TransactionInboxAPI transactionInboxAPI;
    private final PushAuthController pushAuthController;
    private final DeviceRecognition deviceRecognition;
    private final GeneralEncryptor encryptor;

    /**
     * Not final because setPersistence can swap the store after construction. Methods read this
     * field at call time, so later calls use the replacement.
     */
    Persistence persistence;
    final AccountController accountController;
    final FaceAuthenticationController faceAuthenticationController;
    final RegistrationController registrationController;
    final PushManager pushManager;
    final Tokens tokens;

    private final Broadcaster broadcaster;
    /**
     * Static, so these receiver objects outlive any single controller. Once created, later
     * controllers reuse the same instances instead of building new ones.
     */
    private static UpdateDeviceInfoReceiver updateDeviceInfoReceiver;
    private static CreateUniqueFingerprintReceiver createUniqueFingerprintReceiver;
    private static DecryptAndEncryptReceiver decryptAndEncryptReceiver;
    /**
     * Per-instance connectivity receiver, created lazily by initNetworkReceiver on the first
     * registerConnectivityReceiver call.
     */
    private NetworkChangeReceiver receiver;


    /**
     * Construction registers the local broadcast receivers as a side effect, in place of those an
     * earlier controller registered.
     */
    @Inject
    public CommonController(
            Context context,
            Persistence persistence,
            AccountController accountController,
            FaceAuthenticationController faceAuthenticationController,
            TransactionInboxAPI transactionInboxAPI,
            PushAuthController pushAuthController,
            RegistrationController registrationController,
            PushManager pushManager,
            DeviceRecognition deviceRecognition,
            GeneralEncryptor encryptor,
            Tokens tokens
    ) {
        this.myContext = context;
        // The broadcaster must be assigned before the next line, because unregisterReceivers uses
        // it.
        this.broadcaster = LocalBroadcaster.getInstance(myContext);

        // Drops registrations made by an earlier controller before initBroadcastReceivers
        // registers the shared receivers again. For the very first controller, the static fields
        // are still null at this point.
        unregisterReceivers();
        this.persistence = persistence;
        this.accountController = accountController;
        this.faceAuthenticationController = faceAuthenticationController;
        this.transactionInboxAPI = transactionInboxAPI;
        this.pushAuthController = pushAuthController;
        this.registrationController = registrationController;
        this.pushManager = pushManager;
        this.deviceRecognition = deviceRecognition;
        this.encryptor = encryptor;
        this.tokens = tokens;

        initBroadcastReceivers();
    }


    /**
     * this method registers the different receivers for the Local Broadcast Manager
     */
    private void initBroadcastReceivers() {

        // New objects are built only when all three are null. If any one is already set, the
        // existing objects are reused as they are.
        if (receiversAreNull()) {
            updateDeviceInfoReceiver = new UpdateDeviceInfoReceiver();
            createUniqueFingerprintReceiver = new CreateUniqueFingerprintReceiver();
            decryptAndEncryptReceiver = new DecryptAndEncryptReceiver();
        }

        // Each receiver is bound to exactly one broadcast intent type, taken from
        // BroadcastIntentType.
        broadcaster.registerReceiver(
                updateDeviceInfoReceiver,
                BroadcastIntentType.UPDATE_DEVICE_INFORMATION.getValue()
        );

        broadcaster.registerReceiver(
                createUniqueFingerprintReceiver,
                BroadcastIntentType.CREATE_UNIQUE_FINGERPRINT.getValue()
        );

        broadcaster.registerReceiver(
                decryptAndEncryptReceiver,
                BroadcastIntentType.DECRYPT_WITH_LEGACY_FINGERPRINT_AND_ENCRYPT_WITH_NEW_FINGERPRINT.getValue()
        );
    }


    /**
     * this method checks whether or not the different receivers are null
     */
    private boolean receiversAreNull() {
        // True only when every one of the three static fields is null.
        return updateDeviceInfoReceiver == null &&
                createUniqueFingerprintReceiver == null && decryptAndEncryptReceiver == null;
    }


    /**
     * this method unregisters the different receivers for the Local Broadcast Manager
     */
    private void unregisterReceivers() {
        // Runs with whatever the static fields hold at the time, including null before any
        // controller has created them.
        broadcaster.unregisterReceivers(updateDeviceInfoReceiver);
        broadcaster.unregisterReceivers(createUniqueFingerprintReceiver);
        broadcaster.unregisterReceivers(decryptAndEncryptReceiver);
    }


    /**
     * this method validates the push info container of the "Data" section in the push info
     */
    public boolean isValidPayload(Map<String, String> data) {

        boolean isValid;

        try {

            // The push manager decides validity. A PushVersionException is logged and turned into
            // false, so callers only ever get a boolean.
            isValid = pushManager.validatePayLoad(data);

        } catch (PushVersionException e) {

            Log.e("DID_AUTH_SDK", e.getMessage());
            isValid = false;
        }

        return isValid;
    }


    /**
     * this method processes the push payload and dispatches it by transaction type
     */
    public void subscribePayload(Map<String, String> data) {

        // A new handler is built for each payload and captures this controller. Its persistence
        // writes go to whatever store the field holds when the push is processed.
        PushHandler pushHandler = new PushHandler() {
            @Override
            public void managePush(TransactionInfo transactionInfo) {

                // These six keys are overwritten at the start of every managePush call, before the
                // type switch. They therefore hold the latest transaction of any type.
                persistence.put( PushAuthenticationPreferences.PUSH_TRANSACTION_SUBJECT_SP, transactionInfo.subject);

                persistence.put("transaction_message", transactionInfo.message);

                persistence.put("transaction_id", transactionInfo.transactionID);

                persistence.put("targetURL", transactionInfo.urlToResponse);

                persistence.put("push_transaction_client_name", transactionInfo.account.organizationName);

                persistence.put("push_transaction_client_registration_date", transactionInfo.account.registrationDate);


                // Dispatch by transaction type. An unsupported type is logged and raises
                // AssertionError, which is not caught inside managePush.
                switch (transactionInfo.type) {
                    case PUSH_AUTHENTICATION:
                        // The controller callback runs first, then the user-facing notification
                        // keyed by the transaction ID.
                        pushAuthController.onReceivePushTransactionNotification(transactionInfo);
                        pushAuthController.sendPushTransactionNotification(
                                transactionInfo.transactionID,
                                transactionInfo
                        );
                        break;

                    case PUSH_ALERT:
                        // Arrival is reported back to the response URL with status ARRIVED. After
                        // that, alerts are enabled on the sending account and the alert
                        // notification is shown.
                        pushAuthController.respondingPushAlertStatusTask(
                                transactionInfo.transactionID,
                                PushAlertStatus.ARRIVED,
                                transactionInfo.urlToResponse
                        );

                        accountController.setAccountAlertEnable(transactionInfo.account, true);
                        pushAuthController.onReceivePushAlertNotification(transactionInfo);
                        pushAuthController.sendPushAlertNotification(
                                transactionInfo.subjectNotification,
                                transactionInfo.messageNotification,
                                transactionInfo.transactionID,
                                transactionInfo
                        );
                        break;

                    case BIOMETRICS:

                        // Second-level dispatch for biometrics. The face cases go through helpers
                        // that may open a screen directly, while the voice cases always notify.
                        switch (transactionInfo.biometricTransactionType) {
                            case FACE_ENROLLMENT:
                                faceEnrollmentProcess(transactionInfo);
                                break;

                            case FACE_AUTENTICATION:
                                faceTransactionProcess(transactionInfo);
                                break;

                            case VOICE_ENROLLMENT:

                                // Voice enrollment stores the whole TransactionInfo as JSON
                                // together with its response URL. Voice authentication below
                                // stores nothing here and passes the object straight to its
                                // controllers.
                                String voiceEnrollJsonTransaction = new Gson().toJson(transactionInfo,
                                        TransactionInfo.class);

                                persistence.put("voice_enrollment_object", voiceEnrollJsonTransaction);
                                persistence.put("voice_enrollment_url", transactionInfo.urlToResponse);

                                VoiceAuthenticationController.getInstance(myContext).onReceiveVoiceRegistrationNotification();

                                VoicePushController.getInstance(myContext).sendVoiceRegistrationNotification(transactionInfo);
                                break;

                            case VOICE_AUTHENTICATION:

                                // Both voice controllers are fetched through getInstance with this
                                // context rather than injected.
                                VoiceAuthenticationController.getInstance(myContext).onReceiveVoiceAuthenticationNotification(transactionInfo);

                                VoicePushController.getInstance(myContext).sendVoiceAuthenticationNotification(transactionInfo);
                                break;

                            default:
                                Log.e("DID_AUTH_SDK", "Transaction type not supported");
                                throw new AssertionError();
                        }
                        break;
                        // Reached for any top-level type other than the three handled cases.
                        default:
                            Log.e("DID_AUTH_SDK", "Transaction type not supported");
                            throw new AssertionError();
                }
            }
        };

        try {
            // setHandler returns the manager, so processPayLoad runs with this handler installed.
            // A PushVersionException is logged and not rethrown.
            pushManager.setHandler(pushHandler).processPayLoad(data);

        } catch (PushVersionException e) {
            Log.e("DID_AUTH_SDK", e.getMessage());
        }

        // Runs even when processPayLoad threw a PushVersionException, because the catch does not
        // return. Example: {"b":"3"} with enable_badge_number true sets the icon badge to 3.
        processBadgeNotification(data);
    }


    /**
     * this method applies the badge count from the payload to the app icon when badge numbers are enabled
     */
    private void processBadgeNotification(Map<String, String> data) {

        String badgeNumber = data.get(PAYLOAD_BADGE);

        // Defaults to false, so the badge stays untouched until the flag has been stored as true.
        boolean enable = persistence.get("enable_badge_number", false);

        // A missing or empty "b" value is skipped. Any other value must be decimal integer text,
        // or Integer.parseInt throws NumberFormatException.
        if(enable && badgeNumber != null && !badgeNumber.isEmpty()) {
            Log.e("notificationReceiver","Reading badge number...");
            ShortcutBadger.applyCount(myContext, Integer.parseInt(badgeNumber));
        }
    }


    /**
     * this method takes care of the enrollment process proceedings
     */
    private void faceEnrollmentProcess(TransactionInfo transactionInfo) {

        // The encrypted config URL and token are stored first, in both face paths, before any
        // listener callback, screen or notification.
        setFaceIdUrlConfig(transactionInfo);
        faceAuthenticationController.onReceivefaceRegistrationNotification();

        /*
        If automatic screen open is enabled and the isAppInBackground is false. The registration screen will be opened
        directly.
         */
        if (isAutomaticRegistrationPushOpenEnabled() && !AppLifeCycleStatus.getInstance().isAppInBackground()) {

            // In the foreground path, a null or empty transaction ID means nothing is saved and no
            // screen opens. The background branch saves and notifies without checking the ID.
            if (transactionInfo.transactionID != null && !transactionInfo.transactionID.isEmpty()) {
                saveFaceEnrolment(transactionInfo);
                // The extra name matches the persistence key written by saveFaceEnrolment, so the
                // activity gets the same JSON that was stored.
                goToScreen(transactionInfo, FaceRegistrationActivity.class, "face_enrollment_object");
            }

        } else {

            // Used when auto-open is off or the app is in the background. The enrollment is stored
            // and a notification is posted instead of opening a screen.
            saveFaceEnrolment(transactionInfo);
            FacePushController.getInstance(myContext).sendFaceRegistrationNotification(transactionInfo);
        }
    }


    /**
     * this method takes care of shifting to different screens depending on the process
     */
    private void goToScreen(TransactionInfo transactionInfo, Class<?> screen, String param) {

        // The intent carries the transaction as JSON under the given extra name.
        Intent intent = new Intent(myContext, screen);
        intent.putExtra(param, convertTransactionInfoToJson(transactionInfo));
        // Android needs FLAG_ACTIVITY_NEW_TASK when startActivity is called from a context that is
        // not an Activity, which myContext may be.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        myContext.startActivity(intent);
    }


    /**
     * this method converts an object to its JSON equivalent
     */
    private String convertTransactionInfoToJson(TransactionInfo transactionInfo){
        // Serialises with the declared TransactionInfo type, using a new Gson instance on each
        // call.
        return new Gson().toJson(transactionInfo, TransactionInfo.class);
    }


    /**
     * this method stores the enrollment in the persistance container
     */
    private void saveFaceEnrolment(TransactionInfo transactionInfo) {
        // Both keys are overwritten for each enrollment, so only the latest pending one is kept.
        persistence.put("face_enrollment_object", convertTransactionInfoToJson( transactionInfo));
        persistence.put("face_enrollment_url", transactionInfo.urlToResponse);
    }


    /**
     * this method returns whether the automatic registration push open is enabled
     */
    private boolean isAutomaticRegistrationPushOpenEnabled() {
        // Defaults to false when never stored, so the notification path is the default behaviour.
        return persistence.get("ENABLE_AUTOMATIC_FACE_REGISTRATION_PUSH_OPEN", false);
    }


    /**
     * this method takes care of the authentication process proceedings
     */
    private void faceTransactionProcess(TransactionInfo transactionInfo) {

        // Mirrors faceEnrollmentProcess, but with the authentication callback, activity, keys and
        // notification.
        setFaceIdUrlConfig(transactionInfo);
        faceAuthenticationController.onReceivefaceAuthenticationNotification(transactionInfo);

        /*
        If automatic screen open is enabled and the isAppInBackground is false. The transaction screen will be opened
        directly.
         */
        if (isAutomaticTransactionPushOpenEnabled() && !AppLifeCycleStatus.getInstance().isAppInBackground()) {

            // A null or empty transaction ID leaves the foreground path doing nothing beyond the
            // config storage and callback above.
            if (transactionInfo.transactionID != null && !transactionInfo.transactionID.isEmpty()) {
                saveFaceTransaction(transactionInfo);
                goToScreen(transactionInfo, FaceAuthenticationActivity.class, "face_authentication_object");
            }

        } else {

            saveFaceTransaction(transactionInfo);
            FacePushController.getInstance(myContext).sendFaceAuthenticationNotification(transactionInfo);
        }
    }


    /**
     * this method stores the authentication task in the persistance container
     */
    private void saveFaceTransaction(TransactionInfo transactionInfo) {
        // Overwritten on every face authentication push, so only the most recent transaction is
        // stored.
        persistence.put("face_authentication_object", convertTransactionInfoToJson(transactionInfo));
        persistence.put("face_authentication_url", transactionInfo.urlToResponse);
    }


    /**
     * this method returns whether the automatic transaction push open is enabled
     */
    private boolean isAutomaticTransactionPushOpenEnabled() {
        // Defaults to false, like the registration flag, so the transaction screen opens directly
        // only once this key is stored as true.
        return persistence.get("ENABLE_AUTOMATIC_FACE_AUTHENTICATION_PUSH_OPEN", false);
    }


    /**
     * this method takes care of the registry ID
     */
    public void receivePushServiceId(String regId) {

        // Resolved first. If the package lookup fails, AppVersionException is thrown before any
        // persistence write.
        int appVersion = getAppVersion(myContext);

        Log.i("DID_AUTH_SDK", "DIDPush - Saving regId on app version "+appVersion);

        Log.i("DID_AUTH_SDK", "DIDPush - reg ID = success");

        // The previous ID is read before the overwrite below. Example: stored "a1" and new "a2"
        // starts the update task; stored "a1" and new "a1" does not; a missing stored ID (null)
        // always starts it.
        String phoneId = persistence.get("registration_id", null);
        // Stored before the update task starts, so the task sends the new ID.
        persistence.put("registration_id", regId);

        if( phoneId == null || !phoneId.equals(regId)) {

            Log.i("DID_AUTH_SDK", "DIDPush - PhoneId has been changed, try to update information account on DID");
            // The account update is run through GenericTask with the registration controller.
            new GenericTask<>(new UpdatePhoneIDAccounts(registrationController)).execute();
        }

        // Both values are written on every call, whether or not the ID changed.
        persistence.put("push_service_enable", true);
        persistence.put("appVersion", appVersion);
    }


    /**
     * This method get the app version
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            // Returns the integer versionCode of the app's own package.
            return packageInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            throw new AppVersionException("Could not get package name: ", e);
        }
    }


    /**
     * This method stores the encrypted face auth config url, its key and its token from the push notification
     */
    public void setFaceIdUrlConfig(TransactionInfo transactionInfo) {

        // A fresh random AES key is made on each call and stored next to the ciphertext it
        // encrypts, so the stored key always matches the stored URL.
        String aesKey = encryptor.generateRandomAESkey();
        String urlConfig = encryptor.encryptAESData(transactionInfo.urlToConfigFaceID, aesKey);
        // The token is taken from the plain config URL, not from the encrypted form.
        String token = Utils.getTokenFromConfigUrl(transactionInfo.urlToConfigFaceID);

        persistence.put( "push_notification_url_config", urlConfig);

        persistence.put( "push_notification_new_token_config", token);

        persistence.put("push_notification_key", aesKey);


        // The first token seen is kept under push_notification_token_config and never overwritten
        // here, while push_notification_new_token_config is replaced on each push. The two differ
        // once a later URL carries another token.
        if (persistence.get("push_notification_token_config", null) == null) {
            String tokenConfig = Utils.getTokenFromConfigUrl(transactionInfo.urlToConfigFaceID);
            persistence.put( "push_notification_token_config", tokenConfig);
        }
    }


    /**
     * Initializes the SDK with the given params, validates the SDK version support and scans the installed apps.
     */
    public void initDIDWithParams(InitParams initParams) {

        // Fingerprint checks come first, and the version check comes near the end.
        // validateSdkSupportVersion only starts the request, and scanInstalledApps follows it in
        // the same call.
        validationDeviceFingerprint();
        validateDeviceFingerprintUpdateStatus();
        registerConnectivityReceiver();
        setLegacyAccounts();
        resetBadgeNumber();
        validateSdkSupportVersion(initParams);
        pushAuthController.scanInstalledApps();
    }


    /**
     * this method validates the version of the sdk supported
     */
    void validateSdkSupportVersion(InitParams initParams) {

        // With null params, the flag is set false and logged, but no listener is called because
        // there is no params object to carry one.
        if (initParams == null) {

            persistence.put("IS_SDK_SUPPORTED_VERSION", false);

            Log.e("DID_AUTH_SDK", INITIALIZATION_ERROR_MESSAGE);

            return;
        }

        // The URL is stored before validateSdkSupport, which builds the check URL from
        // persistence. Example: a null or empty didUrl goes to the else branch.
        if(paramsHaveValidDidUrl(initParams)) {

            persistence.put("server_did", initParams.getDidUrl());
            validateSdkSupport(initParams);

        } else {

            // Removing the key keeps a URL saved by an earlier successful init from staying in
            // persistence.
            persistence.remove("server_did");
            onSdkNotSupported(initParams);
        }
    }


    /**
     * this method sends the request to validate the version of the sdk
     */
    private void validateSdkSupport(InitParams initParams) {

        // Built from the context and persistence. A null result is treated the same as a missing
        // DID URL.
        String urlService = getUrlToCheckSupportVersion();

        if (urlService != null) {
            sendSdkSupportVersionRequest(urlService, initParams);

        } else {

            onSdkNotSupported(initParams);
        }
    }


    /**
     * this method marks the sdk version as not supported and notifies the listener
     */
    private void onSdkNotSupported(InitParams initParams) {

        persistence.put("IS_SDK_SUPPORTED_VERSION", false);

        callOnFailSupportVersionResponseListener(initParams);

        Log.e("DID_AUTH_SDK", INITIALIZATION_ERROR_MESSAGE);
    }


    /**
     * this method validates if there is a URL available
     */
    private boolean paramsHaveValidDidUrl(InitParams initParams) {

        // matches("") is true only for the empty string. Null and "" are rejected, but whitespace
        // such as " " passes.
        return initParams.getDidUrl() != null && !initParams.getDidUrl().matches("");
    }


    /**
     * this method returns the url to check for version support
     */
    String getUrlToCheckSupportVersion() {

        return Utils.getUrlToCheckSupportVersion(myContext, persistence);
    }


    /**
     * this method stores the current sdk version and asks for a device information update while
     * the device fingerprint has not been updated
     */
    void validateDeviceFingerprintUpdateStatus() {

        // A fixed version string is written on every init, before the fingerprint check.
        persistence.put("sdk_version", "7.3.0");

        if (hasNotUpdatedFingerprint(myContext)) {
            updateDeviceInformation();
        }
    }


    /**
     * this method checks whether the device fingerprint has not been updated
     */
    private boolean hasNotUpdatedFingerprint(Context context) {

        // Delegates to device recognition. The result is inverted, so true means the update is
        // still pending.
        return !deviceRecognition.hasUpdatedFingerprint();
    }


    /**
     * this method broadcasts the request to update the device information
     */
    private void updateDeviceInformation() {

        if (broadcaster != null) {
            // The broadcast is picked up by the UPDATE_DEVICE_INFORMATION receiver registered in
            // initBroadcastReceivers.
            broadcaster.broadcast(BroadcastIntentType.UPDATE_DEVICE_INFORMATION.getValue());
        }
    }


    /**
     * this method takes care of the connectivity broadcast receiver
     */
    public void registerConnectivityReceiver () {

        // On repeat calls, initNetworkReceiver unregisters the existing receiver first, so the
        // same object is registered again rather than a second receiver being added.
        initNetworkReceiver();

        // Registered on the context itself, not on the local broadcaster, using the system
        // connectivity action.
        myContext.registerReceiver(receiver, new IntentFilter (ConnectivityManager.CONNECTIVITY_ACTION));
    }


    /**
     * this method initializes the network broadcast receiver
     */
    private void initNetworkReceiver() {

        if (receiver == null) {

            receiver = new NetworkChangeReceiver();

        } else {

            unRegisterConnectivityReceiver();
        }
    }


    /**
     * this method terminates the connectivity broadcast receiver
     */
    void unRegisterConnectivityReceiver () {

        try {

            // Android throws IllegalArgumentException for a receiver that is not registered. It is
            // logged at the lowest priority and otherwise ignored.
            myContext.unregisterReceiver(receiver);

        } catch (IllegalArgumentException e) {

            LogUtils.logWarningWithPriority(
                    getClass().getCanonicalName(),
                    "unRegisterConnectivityReceiver",
                    e.getMessage(), LogMessagePriority.NOT_IMPORTANT_NOT_URGENT
            );
        }
    }


    /**
     * hook for setting legacy accounts
     */
    protected void setLegacyAccounts() {
    }


    /**
     * this method validates the configuration of the fingerprint
     */
    protected void validationDeviceFingerprint() {

        // Account validation runs only while the fingerprint_valid key is absent from persistence.
        if(!persistence
                .contains("fingerprint_valid")){

            DeviceFingerprintValidate deviceFingerprintValidate =
                    new DeviceFingerprintValidate(myContext, persistence, deviceRecognition);

            deviceFingerprintValidate.validateAccounts();
        }
    }


    /**
     * this method allows you to reset the badge number
     */
    protected void resetBadgeNumber() {

        // Defaults to true, so the inbox badge is reset on each init unless the flag has been
        // stored as false.
        if( persistence.get("reset_badge_number", true)){

            transactionInboxAPI.resetBadgeNumber();
        }
    }


    /**
     * this method takes care of the request to verify the support of the sdk version
     */
    protected void sendSdkSupportVersionRequest(String serviceUrl, InitParams initParamsSDK) {

        // Unlike onSdkNotSupported, this guard sets the flag false without calling the listener.
        // It also rejects an empty URL, which validateSdkSupport lets through.
        if (serviceUrl == null || serviceUrl.matches("") || initParamsSDK == null) {

            persistence.put("IS_SDK_SUPPORTED_VERSION", false);

            Log.e("Error", "Bad sdk initialization");
            return;
        }

        // The task receives this controller together with the URL and params.
        GenericTask<String> genericTask = new GenericTask<>(new CommonGetSupportedVersionTask(
                myContext,
                serviceUrl,
                initParamsSDK,
                this));

        genericTask.execute();
    }


    /**
     * this method verifies if the version the sdk uses is correct and gives a response in different cases
     */
    public void onValidateSdkVersionIsSupported(InitParams initParams, String responseData) {

        VersionSupport versionSupport;

        try {

            // Gson returns null for null or empty input, which takes the else branch. Malformed
            // JSON throws and lands in the catch.
            versionSupport = new Gson().fromJson(responseData, VersionSupport.class);

            if (versionSupport != null) {

                // The parsed supported value is both stored and passed to the success listener, so
                // the two always agree.
                persistence.put("IS_SDK_SUPPORTED_VERSION", versionSupport.supported);
                callOnSuccessSupportVersionResponseListener(initParams, versionSupport);

            } else {

                persistence.put("IS_SDK_SUPPORTED_VERSION", false);
                callOnFailSupportVersionResponseListener(initParams);
                LogUtils.logWarningWithPriority(
                        getClass().getSimpleName(),
                        "onValidateSdkVersionIsSupported",
                        "Parsing response data error", LogMessagePriority.NOT_IMPORTANT_NOT_URGENT
                );
            }

        } catch (Exception e) {

            // Any exception, including one thrown by the success listener itself, ends here with
            // the flag false and the fail listener called.
            persistence.put("IS_SDK_SUPPORTED_VERSION", false);

            callOnFailSupportVersionResponseListener(initParams);

            LogUtils.logWarningWithPriority(
                    getClass().getSimpleName(),
                    "onValidateSdkVersionIsSupported",
                    "BAD_SDK_INITIALIZATION", LogMessagePriority.NOT_IMPORTANT_NOT_URGENT
            );
        }
    }


    /**
     * this method returns a failed response
     */
    private void callOnFailSupportVersionResponseListener(InitParams initParams) {

        // The listener is optional. Without one, the failure is recorded only in persistence.
        if (initParams.getSdkSupportVersionResponseListener() != null) {

            initParams.getSdkSupportVersionResponseListener().onFailedResponse();
        }
    }


    /**
     * this method returns a successful response
     */
    private void callOnSuccessSupportVersionResponseListener(InitParams initParams, VersionSupport versionSupport) {

        // Reports the server's supported flag, which may itself be false, through the success
        // callback.
        if (initParams.getSdkSupportVersionResponseListener() != null) {

            initParams.getSdkSupportVersionResponseListener().onSuccessResponse(versionSupport.supported);
        }
    }

    /**
     * Replaces the store for all later calls, including handlers from earlier subscribePayload
     * calls, since they read the field when they run.
     */
    public void setPersistence(Persistence persistence) {
        this.persistence = persistence;
    }
}
