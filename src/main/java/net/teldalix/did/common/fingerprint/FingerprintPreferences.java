/*
 * Key names shared by the SharedPreferences file "preferences" and the fingerprint activity's
 * Intent extras. FingerprintController copies each stored value into an extra under the same key,
 * and the activity and FingerprintRegistrationViewProperties read them back. Changing a value here
 * cuts the link to data already stored under the old string.
 */
package net.teldalix.did.common.fingerprint;

public class FingerprintPreferences
{
	
	/**
	 * Read as the title of the enrollment screen, both by the activity and by
	 * FingerprintRegistrationViewProperties.
	 */
	public static final String FINGERPRINT_REGISTRY_TITLE = "fingerp_title";
	public static final String FINGERPRINT_STATE = "fingerp_state";
	public static final String FINGERPRINT_STATE_SUCCESS = "fingerp_state_success";
	public static final String FINGERPRINT_STATE_NOT_RECOGNIZED = "fingerp_state_not_recognized";
	public static final String FINGERPRINT_STATE_ERROR_DETECTED = "fingerp_state_error_detected";
	public static final String FINGERPRINT_STATE_LOCKOUT = "fingerp_state_lockout";
	public static final String FINGERPRINT_PASSCODE_BUTTON = "fingerp_passcode_button";
	public static final String FINGERPRINT_CANCEL_BUTTON = "fingerp_cancel_button";
	public static final String FINGERPRINT_REGISTRY_MESSAGE = "fingerp_registry_message";
	/**
	 * Supplies the text of the button that opens system Settings on the enrollment screen.
	 */
	public static final String FINGERPRINT_REGISTRY_BUTTON = "fingerp_regstry_button";
	public static final String FINGERPRINT_REGISTRY_CANCEL_BUTTON = "fingerp_regstry_cancel_button";
	public static final String FINGERPRINT_REGISTRY_ENABLE = "fingerp_registry_enable";
	public static final String FINGERPRINT_PASSCODE_ENABLE = "fingerp_passcode_enable";
	public static final String FINGERPRINT_VALIDATE_ENABLE = "fingerp_validate_enable";
	public static final String QR_FINGERPRINT_VALIDATE_ENABLE = "qr_fingerp_validate_enable";
	public static final String PUSH_FINGERPRINT_VALIDATE_ENABLE = "push_fingerp_validate_enable";
	public static final String FINGERPRINT_VALIDATE_TITLE = "fingerp_validate_title";
	public static final String FINGERPRINT_VALIDATE_MESSAGE = "fingerp_validate_message";
	public static final String FINGERPRINT_TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT ="FINGERPRINT_TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT";
	
}
