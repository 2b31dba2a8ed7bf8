/*
 * Central table of string constants: the log tag, plus the keys under which push authentication
 * settings, the current transaction or alert, custom view parts, endpoint configuration and face
 * data are kept in the Persistence store. PushAuthenticationAPI writes with these keys, so each
 * string is the contract between the writer and any reader of that value. Changing a value leaves
 * data stored under the old string unreachable, and two keys with the same string would overwrite
 * each other.
 */
package net.teldalix.did.push_auth;

/**
 * Only static members, so nothing is ever held per instance.
 */
public class PushAuthenticationPreferences {

    /**
     * Log tag for the debug messages PushAuthenticationAPI writes when it rejects input.
     */
    public final static String TAG = "PUSH_AUTH_API";

    public static final String PUSH_VALID_SP = "push_valid";
    /**
     * Holds the push transaction ID; push alert IDs go to PUSH_TRANSACTION_ALERT_ID_SP, so the two
     * never overwrite each other.
     */
    public static final String PUSH_TRANSACTION_ID_SP = "transaction_id";
    public static final String PUSH_TRANSACTION_ALERT_ID_SP = "transactionAlert_id";
    public static final String PUSH_TRANSACTION_FACE_ID_SP = "transactionFace_id";
    public static final String PUSH_TRANSACTION_VOICE_ID_SP = "transactionVoice_id";

    /**
     * Shared by transactions and alerts, so it holds the message of whichever item was answered
     * last.
     */
    public static final String PUSH_TRANSACTION_MESSAGE_SP = "transaction_message";
    /**
     * The icon keys are removed rather than set when the matching property is null, so readers
     * must handle a missing key.
     */
    public static final String PUSH_ICON_NOTIFICATION_SP = "icon_push_notification";
    public static final String PUSH_CONFIRM_ICON_NOTIFICATION_SP = "push_notification_confirm_icon";
    public static final String PUSH_DECLINE_ICON_NOTIFICATION_SP = "push_notification_decline_icon";
    /**
     * Backs the ENABLE_NOTIFICATION_QUICK_ACTIONS field of the transaction view properties.
     */
    public static final String ENABLE_PUSH_COMPAT_BUTTON_ACTION_SP = "enable_push_compat_button_action";
    public static final String SHOW_REGISTRATION_NOTIFICATION_SP = "showRegistrationResponseAlerts";
    /**
     * In the server response code keys the string equals the constant name, and each holds the
     * text set through the matching SERVER_RESPONSE_CODE field.
     */
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_96 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_96";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_98 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_98";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_99 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_99";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1001 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1001";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1002 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1002";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1012 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1012";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1020 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1020";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1021 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1021";
    public static final String PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1022 = "PUSH_TRANSACTION_SERVER_RESPONSE_CODE_1022";
    public static final String RESET_BADGE_NUMBER = "reset_badge_number";


    /**
     * Not final, unlike most keys here, so reassigning it changes the key every later read and
     * write uses, while data stored under the old string stays there.
     */
    public static String PUSH_TRANSACTION_SUBJECT_SP = "push_subject";
    /**
     * Also not final, with the same effect on reassignment.
     */
    public static String DIRDEFAULT = "dirdefault";
    public static final String CONFIRM_BUTTON_TEXT_SP = "confirm_text";
    public static final String DECLINE_BUTTON_TEXT_SP = "decline_text";
    public static final String TARGET_URL_SP = "targetURL";
    public static final String CUSTOM_PUSH_VIEW_SP = "custom_view";
    public static final String CUSTOM_PUSH_TITLE_SP = "push_title";
    public static final String CUSTOM_PUSH_MESSAGE_SP = "push_message";
    public static final String CUSTOM_PUSH_DECLINE_BUTTON_SP = "decline_button";
    public static final String CUSTOM_PUSH_CONFIRM_BUTTON_SP = "accept_button";
    /**
     * Set by enablePushTransactionServerResponseAlerts; its value uses camel case unlike most
     * neighbours and must be matched exactly.
     */
    public static final String SHOW_PUSH_TRANSACTION_NOTIFICATION_SP = "showTransactionResponseAlerts";
    /**
     * This key and the next are filled from TransactionInfo.account on every confirm, decline or
     * alert approval.
     */
    public static final String PUSH_TRANSACTION_CLIENT_NAME_SP = "push_transaction_client_name";
    public static final String PUSH_TRANSACTION_CLIENT_REGISTRATION_DATE_SP = "push_transaction_client_registration_date";

    //Push alert constants
    public static final String PUSH_ALERT_INDEX = "I";
    /**
     * Alert icon, kept apart from the transaction icon key so both can differ.
     */
    public static final String PUSH_ALERT_ICON_NOTIFICATION_SP = "icon_push_alert_notification";
    public static final String CUSTOM_PUSH_ALERT_VIEW_SP = "custom_view_push_alert";
    public static final String CUSTOM_PUSH_ALERT_TITLE_SP = "push_title_alert";
    public static final String CUSTOM_PUSH_ALERT_MESSAGE_SP = "push_message_alert";
    public static final String CUSTOM_PUSH_ALERT_APPROVE_BUTTON_SP = "push_alert_approve_button";
    /**
     * Holds the APPROVE text of the alert view properties.
     */
    public static final String CUSTOM_PUSH_ALERT_APPROVE_BUTTON_TEXT_SP = "push_alert_approve_button_text";
    public static final String CUSTOM_PUSH_TRANSACTION_VIEW_ENABLE = "custom_push_transaction_view_enable";
    public static final String ADDITIONAL_INFO = "ADDITIONAL_INFO_PUSH";
    public static final String CUSTOM_PUSH_ALERT_VIEW_ENABLE = "custom_push_alert_view_enable";
    public static final String PENDING_ON_CUSTOM_PUSH_TRANSACTION = "pending_on_custom_push_transaction";
    public static final String PENDING_ON_CUSTOM_PUSH_ALERT = "pending_on_custom_push_alert";
    public static final String SHOW_PUSH_TRANSACTION_DIALOG_SP = "showPushTransactionDialog";
    public static final String SHOW_PUSH_ALERT_DIALOG_SP = "showPushAlertDialog";
    public static final String JSON_PUHS_OBJECT = "jsonobject";
    public static final String INBOX_LISTENER = "inbox_listener";
    /**
     * From here several values spell the same names as TransactionInfo fields read by
     * PushAuthenticationAPI, such as transactionID, subject, urlToResponse, account,
     * organizationName and registrationDate.
     */
    public static final String TRANSACTIONID = "transactionID";
    public static final String TIMESTAMP = "Timestamp";
    public static final String SUBJET = "subject";
    public static final String MESSAGE = "MESSAGE";
    public static final String TRANSACTIONTYPE = "transactionType";
    public static final String PUSHSTATUS = "pushStatus";
    public static final String URLRESPONSE = "urlToResponse";
    public static final String ORGANIZATIONNAME = "organizationName";
    public static final String REGISTRATIONDATE = "registrationDate";
    public static final String ACCOUNT = "account";
    public static final String EXPIREDDAY = "expiredday";
    public static final String SECURED_NOTIFY_MIGRATED = "secure_notify_migrated";
    public static final String ENABLE_BADGE_NUMBER = "enable_badge_number";
    public static final String PUSH_INBOX_URL_ALERT = "push_inbox_url_alert";
    public static final String PUSH_INBOX_URL_AUTH = "push_inbox_url_auth";
    public static final String PUSH_INBOX_URL_BIO = "push_inbox_url_bio";
    public static final String PUSH_NOTIFICATION_URL_CONFIG = "push_notification_url_config";
    public static final String PUSH_NOTIFICATION_TOKEN_CONFIG = "push_notification_token_config";
    public static final String PUSH_NOTIFICATION_NEW_TOKEN_CONFIG = "push_notification_new_token_config";
    public static final String PUSH_NOTIFICATION_URL_CONFIG_KEY = "push_notification_key";
    /**
     * Also not final, like PUSH_TRANSACTION_SUBJECT_SP.
     */
    public static String FACE_ID_K_CONFIG = "face_id_k_config";

    public static final String FACE_ENROLLEMNT_URL = "face_enrollment_url";
    public static final String FACE_ENROLLMENT_OBJECT = "face_enrollment_object";
    public static final String FACE_AUTHENTICATION_URL = "face_authentication_url";
    public static final String FACE_AUTHENTICATION_OBJECT = "face_authentication_object";

}
