package net.teldalix.did.common;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.util.Log;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.encryptor.devicerecognition.api.DeviceRecognition;
import com.cyxtera.did.sdk.tokens.tokens.api.Tokens;

import java.util.ArrayList;
import java.util.Map;

import net.teldalix.did.application.DeviceFingerprintValidate;
import net.teldalix.did.application.ForegroundActivityAnalyzer;
import net.teldalix.did.application.pinning.HttpsConnectionManager;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.account.AccountController;
import net.teldalix.did.common.events.BroadcastIntentType;
import net.teldalix.did.common.events.Broadcaster;
import net.teldalix.did.common.events.LocalBroadcaster;
import net.teldalix.did.common.fingerprint.FingerprintRegistrationViewProperties;
import net.teldalix.did.common.fingerprint.FingerprintTransactionViewProperties;
import net.teldalix.did.common.listener.UpdateDeviceInformationListener;
import net.teldalix.did.common.model.contract.InitParams;
import net.teldalix.did.common.registration.RegistrationController;
import net.teldalix.did.common.registration.RegistrationViewProperties;
import net.teldalix.did.common.registration.agreement.AgreementActivity;
import net.teldalix.did.common.registration.listener.DeviceRegistrationServerResponseListener;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.firebase_service.GCMController;
import net.teldalix.did.inbox.TransactionInboxAPI;
import net.teldalix.did.otp_auth.TokenController;
import net.teldalix.did.push_auth.PushAuthController;
import net.teldalix.did.qr_auth.QRCodeAuthController;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Public entry point. Most calls forward to the injected controllers, and settings are stored
 * through persistence.
 */
public class CommonAPI {

	private GCMController notificationService;
	private Context myContext;
	private CommonController commonController;
	private PushAuthController pushAuthController;
	private TransactionInboxAPI transactionInboxAPI;
	private Persistence persistence;
	private AccountController accountController;
	private RegistrationController registrationController;
	private DeviceRecognition deviceRecognition;
	private final Tokens tokens;
	private UpdateDeviceInformationListener updateDeviceFingerprintListener;

	public CommonAPI(Context context, GCMController googleCloudMessagingService, PushAuthController pushAuthController, TransactionInboxAPI transactionInboxAPI, Persistence persistence, CommonController commonController, AccountController accountController, RegistrationController registrationController, DeviceRecognition deviceRecognition, Tokens tokens, QRCodeAuthController qrCodeAuthController) {
		myContext = context;
		this.notificationService = googleCloudMessagingService;
		this.pushAuthController = pushAuthController;
		this.transactionInboxAPI = transactionInboxAPI;
		this.persistence = persistence;
		this.commonController = commonController;
		this.accountController = accountController;
		this.registrationController = registrationController;
		this.deviceRecognition = deviceRecognition;
		this.tokens = tokens;
	}

	/**
	 * This api sets the Authentication DID server URL.
	 * It also check the accounts saved to see if the device has changed. It checks also for any installed app linked to a Mobile Authentication supported
	 * service.
	 * @param servletPath
	 */
	@Deprecated
	public void initWithDIDServer(String servletPath) {
		
		// Accounts are checked against the device fingerprint only while the "fingerprint_valid"
		// key is absent.
		if(!persistence.contains("fingerprint_valid")){
			DeviceFingerprintValidate deviceFingerprintValidate = new DeviceFingerprintValidate(myContext, this.persistence, this.deviceRecognition);
			deviceFingerprintValidate.validateAccounts();
		}

		commonController.validateDeviceFingerprintUpdateStatus();


		commonController.registerConnectivityReceiver();

		// Seeds are protected before the accounts are converted. The flag is written last, so if a
		// step before it throws, the conversion runs again on the next call.
		boolean convertAccounts = persistence.get("convert_legacy_accounts", false);
		if (!convertAccounts) {
			TokenController.getInstance(myContext).protectLegacySeeds();
			accountController.convertLegacyAccounts();
			persistence.put("convert_legacy_accounts", true);
		}

		// The badge is reset unless "reset_badge_number" has been stored as false.
		if (persistence.get("reset_badge_number", true)) {
			transactionInboxAPI.resetBadgeNumber();
		}
		
		// deviceRegistrationByCode and Utils.getUrlToCheckSupportVersion read this stored value.
		this.persistence.put("server_did", servletPath);
		
		pushAuthController.scanInstalledApps();
	}

	/**
	 * This api verifies that the Google Play Services APK is installed on the device
	 * @return the status of the google play service process
	 */
	private boolean checkGooglePlayServices() {
		return notificationService.checkPlayServices(myContext);
	}

	/**
	 * This api displays the device Registration Dialog
	 */
	public void displayDeviceRegistrationDialog(){
		registrationController.displayDeviceRegistrationDialog();
	}

	/**
	 * This api validates the registration code given and then register the device
	 * @param code
	 */
	public void deviceRegistrationByCode(String code) {
		// A null code throws NullPointerException here.
		code = code.trim();
		String serverPrePath = persistence.get("server_did", "");

		// The branch order matters. A marker in the code wins over the stored server path, and the
		// stored path is used only when the code has neither marker. When neither has a marker,
		// nothing happens.
		if (registrationController.regIDValidation()) {

			if (code.contains("mobile-authentication-terms-agreement")) {
				initLicenseAgreementActivity(code);
			} else if (code.contains("mobileServices")) {
				registrationController.registerDeviceTask(code, 0);
			} else if (!code.contains("mobile-authentication-terms-agreement") && serverPrePath.contains("mobile-authentication-terms-agreement")) {
				// The stored server path is put in front of the code exactly as stored, with no
				// separator added.
				initLicenseAgreementActivity(persistence.get("server_did", "")+code);
			} else if (!code.contains("mobileServices") && serverPrePath.contains("mobileServices")) {
				registrationController.registerDeviceTask(persistence.get("server_did", "")+code, 0);
			}
		}
	}


	private void initLicenseAgreementActivity(String agreementUrl) {
		Intent intent = new Intent();
		// NEW_TASK is required to start an activity from a context that is not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setClass(myContext, AgreementActivity.class);
		intent.putExtra("agreementURL", agreementUrl);
		intent.putExtra("registration_method", 0);
		myContext.startActivity(intent);
	}

	/**
	 * This API redirects the user to the QR Registration activity in order to perform QR code registration
	 * */
	public void deviceRegistrationByQRCode() {
		registrationController.deviceRegistrationByQRCode();
	}

	/**
	 * This API configures the enabling/disabling of all alerts shown on the registration's server responses
	 * @param isEnabledRegistrationServerResponseAlerts
	 */
	public void enableRegistrationServerResponseAlerts(boolean isEnabledRegistrationServerResponseAlerts) {
		persistence.put("showRegistrationResponseAlerts", isEnabledRegistrationServerResponseAlerts);
	}

	/**
	 * This API allow to configure the notification process an specified action on the users screen during the registration process
	 * @param deviceRegistrationServerResponseListener
	 */
	public void setDeviceRegistrationServerResponseListener(DeviceRegistrationServerResponseListener deviceRegistrationServerResponseListener) {
		registrationController.setDeviceRegistrationServerResponseListener(deviceRegistrationServerResponseListener);
	}

	/**
	 * Sets the username of a particular account
	 * @param account
	 * @param username
	 */
	public void setAccountUsername(Account account, String username){
		accountController.setAccountUsername(account, username);
	}

	/**
	 * This api returns all registered accounts
	 * @return the list of all the registered accounts of the device
	 */
	public ArrayList<Account> getAccounts() {
		// The cast requires the controller to return an ArrayList. Any other List type throws
		// ClassCastException.
		return (ArrayList<Account>) accountController.getAccounts();
	}

	/**
	 * Removes a particular account form the list of accounts
	 * @param account
	 */
	public void removeAccount(Account account) {
		accountController.removeAccount(account);
	}

	/**
	 * Validates if there is a registered account
	 */
	public boolean existAccounts(){
		// False when the controller returns null or an empty list.
		return accountController.getAccounts() != null && accountController.getAccounts().size() > 0;
	}

	/**
	 * This api gets the device fingerprint key from the device recognition
	 * @return the device ID key
	 */
	public String getDeviceID() {
		// Uses a DeviceRecognition taken from the injector rather than the constructor's instance,
		// which getSharedDeviceID uses.
		DeviceRecognition deviceRecognition = SdkInjector.getSdkInjector(myContext).buildDeviceRecognition();
		return deviceRecognition.getDeviceFingerprintKey();
	}

	/**
	 * This api gets the device fingerprint from the device recognition
	 * @return the device fingerprint
	 */
	public String getSharedDeviceID() {
		return deviceRecognition.getDeviceFingerprint();
	}
	

	/**
	 * This api includes the Security Certificate connection from the Android resources given
	 */
	public void configureSecurityCertificateConnection(int[]codes){
		// Certificates are added to the process-wide store. Earlier ones stay until they are
		// removed.
		HttpsConnectionManager.getInstance(myContext).loadCA(codes);
	}

	/**
	 * This api includes the configuration settings in order to enable/disable the way in which the certificate validation will be performed
	 * @param enable
	 */
	public void enableSecureCertificateValidationProtocol(boolean enable) {
		persistence.put("secure_certificate_pinning_enable", enable);
	}

	/**
	 * This api allows to manage the logic to be performed and executed in the onResume Application method
	 * @param application
	 */
	public void onResumeApp(Application application){
		// From API level 14 the foreground analyzer is set up. Older versions clear the launcher
		// badge directly instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			ForegroundActivityAnalyzer.get (application);
		} else {
			ShortcutBadger.removeCount(application.getApplicationContext());
		}
	}

	/**
	 * This api allows to set the configuration to be applied for the Registration Dialog process
	 * @param registrationViewProperties
	 */
	public void setRegistrationViewProperties(RegistrationViewProperties registrationViewProperties){

		// A null argument leaves all previously stored texts unchanged.
		if (registrationViewProperties!=null){
			persistence.put("registration_dialog_title", registrationViewProperties.TITLE);
			persistence.put("registration_dialog_message", registrationViewProperties.MESSAGE);
			persistence.put("registration_dialog_accept_button", registrationViewProperties.CONFIRM);
			persistence.put("registration_dialog_cancel_button", registrationViewProperties.CANCEL);

			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_98", registrationViewProperties.SERVER_RESPONSE_CODE_98);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_99", registrationViewProperties.SERVER_RESPONSE_CODE_99);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1002", registrationViewProperties.SERVER_RESPONSE_CODE_1002);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1010", registrationViewProperties.SERVER_RESPONSE_CODE_1010);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1011", registrationViewProperties.SERVER_RESPONSE_CODE_1011);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1012", registrationViewProperties.SERVER_RESPONSE_CODE_1012);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1013", registrationViewProperties.SERVER_RESPONSE_CODE_1013);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1014", registrationViewProperties.SERVER_RESPONSE_CODE_1014);
			persistence.put("DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1020", registrationViewProperties.SERVER_RESPONSE_CODE_1020);

		}else{
			Log.d("DID_AUTH_SDK", "RegistrationViewProperties null");
		}
	}

	/**
	 * This api allows to set the configuration to be applied for fingerprint Registration Dialog process
	 * @param fingerprintRegistrationViewProperties
	 */
	public void setFingerprintRegistrationViewProperties(FingerprintRegistrationViewProperties fingerprintRegistrationViewProperties){

		if (fingerprintRegistrationViewProperties!=null){
			persistence.put("fingerp_title", fingerprintRegistrationViewProperties.TITLE);
			persistence.put("fingerp_registry_message", fingerprintRegistrationViewProperties.MESSAGE);
			persistence.put("fingerp_regstry_button", fingerprintRegistrationViewProperties.SETTINGS);
			persistence.put("fingerp_regstry_cancel_button", fingerprintRegistrationViewProperties.CANCEL);

		}else{
			Log.d("DID_AUTH_SDK", "FingerprintRegistrationViewProperties null");
		}
	}

	/**
	 * This api allows to set the configuration to be applied for the fingerprint transaction validation process
	 * @param fingerprintTransactionViewProperties
	 */
	public void setFingerprintTransactionViewProperties(FingerprintTransactionViewProperties fingerprintTransactionViewProperties){

		if (fingerprintTransactionViewProperties!=null){
			persistence.put("fingerp_validate_title", fingerprintTransactionViewProperties.TITLE);
			persistence.put("fingerp_validate_message", fingerprintTransactionViewProperties.MESSAGE);
			persistence.put("fingerp_cancel_button", fingerprintTransactionViewProperties.CANCEL);
			persistence.put("fingerp_state", fingerprintTransactionViewProperties.ASK_TOUCH_STATE);
			persistence.put("fingerp_state_lockout", fingerprintTransactionViewProperties.LOCKOUT_TOUCH_STATE);
			persistence.put("fingerp_state_error_detected", fingerprintTransactionViewProperties.NOT_DETECTED_TOUCH_STATE);
			persistence.put("fingerp_state_not_recognized", fingerprintTransactionViewProperties.NOT_RECOGNIZED_TOUCH_STATE);
			persistence.put("fingerp_state_success", fingerprintTransactionViewProperties.SUCCESS_TOUCH_STATE);
			// A null flag removes the stored key instead of storing false, so readers fall back to
			// their own default.
			if (fingerprintTransactionViewProperties.ALLOW_SECOND_PASSWORD != null) {
				persistence.put("fingerp_passcode_enable", fingerprintTransactionViewProperties.ALLOW_SECOND_PASSWORD.booleanValue());
			}else{
				persistence.remove("fingerp_passcode_enable");
			}
			if (fingerprintTransactionViewProperties.ACTIVE_PUSH_TRANSACTION != null) {
				persistence.put("push_fingerp_validate_enable", fingerprintTransactionViewProperties.ACTIVE_PUSH_TRANSACTION.booleanValue());
			}else{
				persistence.remove("push_fingerp_validate_enable");
			}
			if (fingerprintTransactionViewProperties.ACTIVE_QR_CODE_TRANSACTION != null) {
				persistence.put("qr_fingerp_validate_enable", fingerprintTransactionViewProperties.ACTIVE_QR_CODE_TRANSACTION.booleanValue());
			}else{
				persistence.remove("qr_fingerp_validate_enable");
			}
			if (fingerprintTransactionViewProperties.FORCE_FINGERPRINT_REGISTRATION != null) {
				persistence.put("fingerp_registry_enable", fingerprintTransactionViewProperties.FORCE_FINGERPRINT_REGISTRATION.booleanValue());
			}else{
				persistence.remove("fingerp_registry_enable");
			}
			persistence.put("fingerp_passcode_button", fingerprintTransactionViewProperties.OPTIONAL_PASSCODE);
			persistence.put("FINGERPRINT_TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT", fingerprintTransactionViewProperties.TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT);
		}else{
			Log.d("DID_AUTH_SDK", "TouchIDAuthenticationViewProperties is null");
		}
	}

	/**
	 * This api checks whether the received push payload is valid
	 */
	public boolean isValidPayload(Map<String, String> data){
		// A null payload is rejected here and never reaches the controller.
		if(data!=null){
			return commonController.isValidPayload(data);	
		}else{
			return false;
		}
	}

	/**
	 * This api receives the push service id (token) assigned to the device
	 */
	public void receivePushServiceId(String pushServiceId){
		// A null id is ignored without logging.
		if(pushServiceId!=null){
			commonController.receivePushServiceId(pushServiceId);
		}
	}

	/**
	 * This api receives incoming messages from the push service and proceed to parse the data received as an Transaction
	 */
	public void subscribePayload(Map<String, String> data){
		if (data != null) {
			commonController.subscribePayload(data);
		} else {
			Log.d("DID_AUTH_SDK", "data is null");
		}
	}

	/**
	 * This api notifies the developers if he like to managed the Notification Management messages directly
	 * @param enablePushNotificationManagement
	 */
	public void pushNotificationManagement(boolean enablePushNotificationManagement){
		persistence.put("Notification_Management", enablePushNotificationManagement);
	}

	/**
	 * This api allows to another way to save the information using InitParams
	 */
	public void initDIDServerWithParams(@NonNull InitParams initParams){
			// Unlike initWithDIDServer, this does not store the server URL or run account checks
			// itself; all of that is up to commonController.
			commonController.initDIDWithParams(initParams);
	}

	/**
	 * This api allows to validate the minimal version supported by the server
	 */
	public boolean isSdkVersionSupported(){
		// False until something stores IS_SDK_SUPPORTED_VERSION.
		return persistence.get("IS_SDK_SUPPORTED_VERSION", false);
	}

	/**
	 * commonController and accountController get the same instance so that all three read and
	 * write one store.
	 */
	public void setPersistence(Persistence persistence) {
		this.persistence = persistence;
		this.commonController.setPersistence(persistence);
		this.accountController.setPersistence(persistence);
	}

	public void updateDeviceInformation(UpdateDeviceInformationListener updateDeviceFingerprintListener) {
		// The listener is stored before the broadcast is sent. onDeviceFingerprintUpdated delivers
		// to whichever listener is stored when it runs.
		this.updateDeviceFingerprintListener = updateDeviceFingerprintListener;
		final Broadcaster broadcaster = LocalBroadcaster.getInstance(myContext);
		broadcaster.broadcast(BroadcastIntentType.UPDATE_DEVICE_INFORMATION.getValue());
	}

	public void onDeviceFingerprintUpdated(final String accountId, final String responseCode){
		// With no listener set, the result is dropped.
		if (updateDeviceFingerprintListener!=null){
			callOnCompletedOnUiThread(accountId, responseCode);
		}
	}

	private void callOnCompletedOnUiThread(final String accountId, final String responseCode) {
		// Posting to the main looper runs the listener on the UI thread, whatever thread reports
		// the result.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				// The listener field is read when the runnable runs, not when it is posted, so a
				// listener set in between receives the result.
				updateDeviceFingerprintListener.onCompleted(accountId, responseCode);
			}
		});
	}
}
