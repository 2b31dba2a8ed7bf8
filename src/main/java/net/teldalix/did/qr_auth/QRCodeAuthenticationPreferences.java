/*
 * String keys and constants shared by the QR Code transaction feature. QRCodeAuthenticationAPI
 * writes settings and transaction details to persistence under these keys and passes the account
 * JSON to the scan activity as an intent extra. Any reader must use the same constant, and each
 * key's string value must stay exactly as it is, or values already stored under the old string can
 * no longer be found.
 */
package net.teldalix.did.qr_auth;

/**
 * all preferences labels for the QRCode transaction function are located in this class
 */
public class QRCodeAuthenticationPreferences {

    /**
     * Log tag; QRCodeAuthenticationAPI logs with it when it receives null view properties.
     */
    public static final String TAG = "QR_AUTH_API";

    public static final int CONFIRM_NOTIFICATION_ID = 1001;

    /**
     * declineQRCodeTransactionAction writes the transaction id under this key and then reads it
     * back, with a null default, before passing it to the controller.
     */
    public static final String QR_TRANSACTION_ID_SP = "transaction_id";
    public static final String QR_TRANSACTION_MESSAGE_SP = "transaction_message";
    /**
     * Boolean key written by enableQRCodeTransactionServerResponseAlerts.
     */
    public static final String SHOW_QR_TRANSACTION_RESPONSE_ALERTS_SP = "show_qr_transaction_response_alerts";

    /**
     * Both confirm and decline store the organization name and registration date of the
     * transaction's account under this key and the next one.
     */
    public static final String QR_TRANSACTION_CLIENT_NAME_SP = "qr_transaction_client_name";
    public static final String QR_TRANSACTION_CLIENT_REGISTRATION_DATE_SP = "qr_transaction_client_registration_date";
    public static final String TARGET_URL_SP = "targetURLQR";
    public static final String ADDITIONAL_INFO = "ADDITIONAL_INFO_QR";

    /**
     * Each key holds the text that the view properties give for one server response code.
     * setQRCodeTransactionViewProperties writes them one by one, so supporting another code needs
     * a key here and a put there.
     */
    public static final String QR_SERVER_RESPONSE_CODE_96 = "QR_SERVER_RESPONSE_CODE_96";
    public static final String QR_SERVER_RESPONSE_CODE_98 = "QR_SERVER_RESPONSE_CODE_98";
    public static final String QR_SERVER_RESPONSE_CODE_99 = "QR_SERVER_RESPONSE_CODE_99";
    public static final String QR_SERVER_RESPONSE_CODE_1020 = "QR_SERVER_RESPONSE_CODE_1020";
    public static final String QR_SERVER_RESPONSE_CODE_1021 = "QR_SERVER_RESPONSE_CODE_1021";
    public static final String QR_SERVER_RESPONSE_CODE_1001 = "QR_SERVER_RESPONSE_CODE_1001";
    public static final String QR_SERVER_RESPONSE_CODE_1002 = "QR_SERVER_RESPONSE_CODE_1002";
    public static final String QR_SERVER_RESPONSE_CODE_1022 = "QR_SERVER_RESPONSE_CODE_1022";
    public static final String QR_SERVER_RESPONSE_CODE_1012 = "QR_SERVER_RESPONSE_CODE_1012";

    public static String QR_TRANSACTION_SUBJECT_SP = "subject";
    public static final String CONFIRM_BUTTON_TEXT_SP = "qr_transaction_confirm_text";
    public static final String DECLINE_BUTTON_TEXT_SP = "qr_transaction_decline_text";

    /*  Properties from the custom view   */
    public static final String CUSTOM_QR_TRANSACTION_VIEW = "custom_qr_view";
    public static final String CUSTOM_TITLE_SP = "qr_title";
    public static final String CUSTOM_MESSAGE_SP = "qr_mesgae";
    public static final String CUSTOM_DECLINE_BUTTON_SP = "qr_decline_button";
    public static final String CUSTOM_CONFIRM_BUTTON_SP = "qr_accept_button";
    public static final String CUSTOM_OFFLINE_TEXTVIEW_SP = "qr_offline_code_textview";

    /* QR Code Technology Property */
    public static final String OFFLINE_CODE_GUID = "qr_offilne_code_guid";
    /**
     * Holds the offline code of the current transaction. OFFLINE_CODE_GUID, by contrast, holds the
     * OFFLINE_CODE value from the view properties.
     */
    public static final String OFFLINE_CODE_SP = "qr_offilne_code_sp";
    public static final String ENABLE_NETWORK_QR_VALIDATION = "network_validation";

    /**
     * Written only when ENABLE_OFFLINE_CODE is non-null and removed otherwise, so a missing key
     * means the option was never set.
     */
    public static final String SHOW_OFFLINE_CODE = "showOfflineCode";
    public static final String OFFLINE_CODE_LABEL_EN = "Offline code";

    /* Intent information */
    public static final String ACCOUNT_QR_ACTIVE_INTENT = "account_name_qt_intent";

    /**
     * Boolean key written by enableQRCodeTransactionDefaultDialog.
     */
    public static final String SHOW_QR_TRANSACTION_DIALOG_SP = "show_qr_transaction_dialog_sp";
}
