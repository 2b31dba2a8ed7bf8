/*
 * Holds fixed string and integer constants for the SDK in one class that cannot be instantiated
 * and is marked deprecated. It covers key names for stored settings, intent and request
 * identifiers, request types for face, voice and push features, device-registration response
 * codes, and media-type header values. Callers compare or look things up by these values, so it is
 * each constant's value, not its name, that has to stay stable.
 */
package net.teldalix.did.application;

@Deprecated
public class ConfApp {

    //DetectID
    public static final String TAG = "DID_AUTH_SDK";

    public static final String SDK_VERSION = "7.3.1";
    /**
     * "Android" and OS_SUPPORTED_VERSION's "android" differ only in case, and String.equals is
     * case-sensitive, so the two are not interchangeable.
     */
    public static final String OS = "Android";
    public static final String OS_SUPPORTED_VERSION = "android";
    public static final String IS_SDK_SUPPORTED_VERSION = "IS_SDK_SUPPORTED_VERSION";
    public static final String SHARED_PREFERENCES = "preferences";
    public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000; //Se utiliza para comprobar los servicios de google
    public static final String SDK_VERSION_TAG = "sdk_version";

    /**
     * Constants ending in _SP are key strings, so renaming a constant is harmless but changing its
     * value stops entries written under the old value from being found.
     */
    public static final String SERVER_DID_SP = "server_did";
    public static final String GCM_PROJECT_ID_SP = "sender_id";
    public static final String GCM_REG_ID_SP = "registration_id";
    public static final String PROPERTY_APP_VERSION_SP = "appVersion";
    public static final String KEY_SP = "6ae98c523460d1b5f08b7f4ba41042ce";

    public static final String ACCOUNT_URL_SP = "account_url";
    public static final String DEVICE_PUBLIC_KEY_NAME_SP = "DevicePublicKeyFileName";
    public static final String DEVICE_PRIVATE_KEY_NAME_SP = "DevicePrivateKeyFileName";
    public static final String DID_PUBLIC_KEY_NAME_SP = "DIDPublicKeyFileName";
    public static final String DID_SIGN_PUBLIC_KEY_NAME_SP = "DIDSignPublicKeyFileName";
    public static final String PROTECT_KEYS_SP = "protectKeys";
    public static final String CONVERT_LEGACY_ACCOUNTS_SP = "convert_legacy_accounts";
    /**
     * The legacy-account conversion uses a separate key from CONVERT_LEGACY_ACCOUNTS_SP, so each
     * conversion flag is stored and checked on its own.
     */
    public static final String CONVERT_LEGACY_ACCOUNTS_V135_SP = "convert_legacy_accounts_v135";
    public static final String ACCOUNTS_SP = "push_accounts";

    public static final int CONFIRM_NOTIFICATION_ID = 1001;
    public static final String VALID_TRANSACTION_SP = "valid_transaction";

    public static final String IS_REGISTERED_SP = "is_registered";
    public static final String DEVICE_REGISTRATION_TITLE_SP = "registration_dialog_title";
    public static final String DEVICE_REGISTRATION_MESSAGE_SP = "registration_dialog_message";
    public static final String DEVICE_REGISTRATION_ACCEPT_SP = "registration_dialog_accept_button";
    public static final String DEVICE_REGISTRATION_CANCEL_SP = "registration_dialog_cancel_button";
    public static final String NOTIFICATION_MANAGEMENT = "Notification_Management";

    public static final String CONFIRM_BUTTON_TEXT_SP = "transaction_confirm_text";
    public static final String DECLINE_BUTTON_TEXT_SP = "transaction_decline_text";
    public static final String SHOW_REGISTRATION_RESPONSE_ALERTS_SP = "showRegistrationResponseAlerts";
    public static final String AGREEMENT_INTENT = "agreementURL";
    public static final String AGREEMENT_CONTEXT = "mobile-authentication-terms-agreement";
    public static final String MOBILE_SERVICES = "mobileServices";
    public static final String DECLINE_AGREEMENT_CONTEXT = "decline_agreement";

    public static final String METHOD_INTENT = "registration_method";
    /**
     * The value is the full Android framework permission string for binding a notification
     * listener service, spelled out here as text.
     */
    public static final String PERMISION_NOTIFICATION_LISTENER = "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE";

    public static final String PUSH_SECURITY = "push_security";
    public static final String PUSH_SERVICE_ENABLE = "push_service_enable";
    public static final String SECURE_CERTIFICATE_PINNING_ENABLE = "secure_certificate_pinning_enable";
    public static final String FINGERPRINTVALID = "fingerprint_valid";
    public static final String CPU_ABI = "cpu_abi";
    /**
     * FINGERPRINTNORMAL is 1 and FINGERPRINBYCPUABI is 2, and code comparing against them can only
     * tell the two modes apart while the values stay distinct.
     */
    public static final int FINGERPRINTNORMAL = 1;
    public static final int FINGERPRINBYCPUABI = 2;

    public static final String DID_STORE_ID = "store_id";
    public static final String DID_STORE_KEY_SALT = "store_key";


    //AddFeatures
    public static final String FACE_REGISTRATION_REQUEST = "FACE_ENROLLMENT_REQUEST";
    public static final String FACE_AUTHENTICATION_REQUEST = "FACE_AUTHENTICATION_REQUEST";
    public static final String FACE_LIVENESS_AUTHENTICATION_REQUEST = "FACE_LIVENESS_AUTHENTICATION_REQUEST";
    /**
     * The constant is named REGISTRATION but its value says ENROLLMENT, as the face constant above
     * does, so any text matching has to use the value.
     */
    public static final String VOICE_REGISTRATION_REQUEST = "VOICE_ENROLLMENT_REQUEST";
    public static final String VOICE_AUTHENTICATION_REQUEST = "VOICE_AUTHENTICATION_REQUEST";

    //Push
    public static final String PUSH_ALERT = "PUSH_ALERT";
    public static final String PUSH_AUTHENTICATION = "PUSH_AUTHENTICATION";

    //Server Response Codes
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1020 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1020";
    /**
     * Each response-code constant's value repeats its own name, so the number is only part of a
     * string key and is never parsed or compared as an integer.
     */
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1014 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1014";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1013 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1013";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1012 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1012";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1011 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1011";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1010 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1010";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1002 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_1002";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_98 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_98";
    public static final String DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_99 = "DEVICE_REGISTRATION_SERVER_RESPONSE_CODE_99";

    //Face Header Request
    public static final String FACE_CONFIG_HEADER_REQUEST_V6 = "application/vnd.detectid.v6";
    /**
     * The v7 value adds the +json structured-syntax suffix while v6 has none, so the two header
     * strings differ by more than the version number.
     */
    public static final String FACE_CONFIG_HEADER_REQUEST_V7 = "application/vnd.detectid.v7+json";

    /**
     * The private constructor blocks instantiation, so the class is used only through its static
     * constants.
     */
    private ConfApp() {
    }

}
