/*
 * Holds the fixed texts, colors and sizes read by the registration, push, voice, face, fingerprint
 * and QR-code screens, all as public static final fields on a class that cannot be instantiated.
 * Most text fields hold a bracketed value naming a view-properties group and an entry, often a
 * server response code such as 98, 99 or 1020. Each screen therefore has its own field for each
 * code, even where the same number recurs across screens. A few fields are plain English text, hex
 * color strings or integer sizes, and every field has a literal initializer, so the class keeps no
 * state and needs no call order.
 */
package net.teldalix.did.application;

/**
 * Every field is a constant variable in the Java sense, a static final String or int set from a
 * literal. Its value is therefore copied into each class that reads it when that class is built,
 * so an edit here reaches those readers only after they are rebuilt too.
 */
public class Localization {
    /**
     * Texts for the registration dialog: title, message and the accept and cancel buttons, all
     * from the RegistrationViewProperties group.
     */
    public static final String REGISTRATION_TITLE = "<RegistrationViewProperties.TITLE>";
    public static final String REGISTRATION_MESSAGE = "<RegistrationViewProperties.MESSAGE>";
    public static final String REGISTRATION_ACCEPT_BUTTON = "<RegistrationViewProperties.CONFIRM>";
    public static final String REGISTRATION_CANCEL_BUTTON = "<RegistrationViewProperties.CANCEL>";
    /**
     * Registration error texts. Each value ends in the response code it covers, 98 and 99 and then
     * the 1000-range codes; nothing in this class maps a received number to a field, so a reader
     * must pick the matching constant itself.
     */
    public static final String PARAMETER_MISSING = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_98>";
    public static final String SERVICE_ERROR = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_99>";
    public static final String CODE_USED = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1002>";
    public static final String OS_NOT_SUPPORTED = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1010>";
    public static final String CODE_NOT_FOUND = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1011>";
    public static final String CODE_EXPIRED = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1012>";
    public static final String REACHED_MAX_DEVICE = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1013>";
    public static final String ALREADY_REGISTERED = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1014>";
    public static final String SUCCES_DEVICE_REGISTER = "<RegistrationViewProperties.SERVER_RESPONSE_CODE_1020>";
    /**
     * Confirm and decline buttons for the push transaction screen. These are separate from
     * CONFIRM_QR and DECLINE_QR further down, so the two screens can word the same two choices
     * differently.
     */
    public static final String CONFIRM_BUTTON = "<PushTransactionViewProperties.CONFIRM>";
    public static final String DECLINE_BUTTON = "<PushTransactionViewProperties.DECLINE>";
    /**
     * The face registration start and cancel button texts sit among the general registration
     * fields. They use the FaceRegistrationViewProperties group that the face section below draws
     * on again.
     */
    public static final String BUTTON_CANCEL_FACE_PROCESS_TEXT = "<FaceRegistrationViewProperties.BUTTON_CANCEL_FACE_PROCESS_TEXT>";
    public static final String BUTTON_START_FACE_PROCESS_TEXT = "<FaceRegistrationViewProperties.BUTTON_START_FACE_PROCESS_TEXT>";
    /**
     * Unlike its neighbours, this value is a complete English sentence rather than a bracketed
     * group and entry name, so its wording is fixed here as written.
     */
    public static final String GC_MNO_FOUND_ID = "Could not connect to Google Play Service, check your network connection and try again";

    /**
     * Push transaction result texts, where each value ends in the code it covers. For example,
     * TRANSACTION_EXPIRED holds the entry for code 1012 and AUTHORIZED_TRANSACTION the one for
     * code 1020.
     */
    public static final String PUSH_TRANSACTION_PARAMETER_MISSING = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_98>";
    public static final String PUSH_TRANSACTION_SERVICE_ERROR = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_99>";
    public static final String AUTHORIZED_TRANSACTION = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1020>";
    public static final String TRANSACTION_NOT_AVAILABE = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1002>";
    public static final String TRANSACTION_EXPIRED = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1012>";

    public static final String LOADING_TITLE = "";
    public static final String LOADING_TRANSACTION_MESSAGE = "";
    
    public static final String LOADING_AGREEMENT_MESSAGE = "";

    // String show for user when application on registration usage
    public static final String URL_REGISTRATION = "URL code";
    /**
     * Both this field and URL_REGISTRATION hold plain labels rather than bracketed group and entry
     * names.
     */
    public static final String QR_REGISTRATION = "QR code";

    //AUTH_FACTOR_NOT_ENABLED
    public static final String AUTH_FACTOR_NOT_ENABLED = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1001>";
    // Client are blocked by enterprise
    public static final String CLIENT_BLOCKED_BY_ADMIN = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1021>";
    // Client are blocked by system
    public static final String CLIENT_BLOCKED_BY_SYS = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1022>";

    //Push push alert
    public static final String PUSH_APPROVE = "<PushAlertViewProperties.APPROVE>";
    /**
     * Push alert texts for codes 96, 98, 99 and 1020. Code 96 appears only in this
     * PushAlertViewProperties group and in no other group of this class.
     */
    public static final String PUSH_ALERT_SERVER_RESPONSE_96 = "<PushAlertViewProperties.SERVER_RESPONSE_CODE_96>";
    public static final String PUSH_ALERT_SERVER_RESPONSE_98 = "<PushAlertViewProperties.SERVER_RESPONSE_CODE_98>";
    public static final String PUSH_ALERT_SERVER_RESPONSE_99 = "<PushAlertViewProperties.SERVER_RESPONSE_CODE_99>";
    public static final String PUSH_ALERT_SERVER_RESPONSE_1020 = "<PushAlertViewProperties.SERVER_RESPONSE_CODE_1020>";

    //Voice
    public static final String VOICE_ENROLLMENT_TITLE = "<VoiceRegistrationViewProperties.TITLE>";
    /**
     * STOP_RECORD_BUTTON and START_RECORD_BUTTON come from VoiceRegistrationViewProperties. The
     * similarly named authentication pair below comes from VoiceTransactionViewProperties, so
     * enrollment and verification can word their record buttons differently.
     */
    public static final String VOICE_ENROLLMENT_MESSAGE = "<VoiceRegistrationViewProperties.MESSAGE>";
    public static final String STOP_RECORD_BUTTON = "<VoiceRegistrationViewProperties.STOP>";
    public static final String START_RECORD_BUTTON = "<VoiceRegistrationViewProperties.START>";

    public static final String VOICE_AUTHENTICATION_TITLE = "<VoiceTransactionViewProperties.TITLE>";
    public static final String VOICE_AUTHENTICATION_MESSAGE = "<VoiceTransactionViewProperties.MESSAGE>";
    public static final String STOP_AUTHENTICATION_RECORD_BUTTON = "<VoiceTransactionViewProperties.STOP>";
    public static final String START_AUTHENTICATION_RECORD_BUTTON = "<VoiceTransactionViewProperties.START>";

    //alert dialog
    public static final String VOICE_SERVER_RESPONSE_DIALOG_CANCEL = "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>";
    /**
     * These dialog texts go with a voice verification server response: a title plus three separate
     * choices, cancel, OK and retry.
     */
    public static final String VOICE_SERVER_RESPONSE_DIALOG_OK = "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_OK>";
    public static final String VOICE_SERVER_RESPONSE_DIALOG_TITLE = "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_TITLE>";
    public static final String VOICE_SERVER_RESPONSE_DIALOG_RETRY = "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_RETRY>";

    //error code
    public static final String VOICE_SERVER_RESPONSE_CODE_99 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_99>";
    /**
     * Voice verification error texts cover codes 98, 99, 1002, 1010, 1011, 1012, 1020, 1021, 1022,
     * 1040, 1041 and 1043. The 1040-range codes appear only in the two voice groups of this class.
     */
    public static final String VOICE_SERVER_RESPONSE_CODE_98 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_98>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1002 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1002>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1010 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1010>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1011 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1011>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1012 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1012>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1020 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1020>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1021 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1021>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1022 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1022>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1040 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1040>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1041 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1041>";
    public static final String VOICE_SERVER_RESPONSE_CODE_1043 = "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1043>";


    //alert dialog
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>";
    /**
     * Voice registration has its own dialog set, drawn from VoiceRegistrationViewProperties,
     * parallel to the voice verification dialog fields above. Changing one set leaves the other as
     * it is.
     */
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_OK>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_TITLE>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_RETRY>";

    //error code
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_98 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_98>";
    /**
     * The voice registration codes differ from the verification list. Code 1014 appears here,
     * while 1010, 1021, 1022 and 1043 do not, so fields from the two lists cannot be swapped by
     * code number alone.
     */
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_99 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1002 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1002>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1011 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1011>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1012 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1012>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1014 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1014>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1020 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1020>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1040 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1040>";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1041 = "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1041>";

    //Face
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL = "<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>";
    /**
     * Face registration has its own cancel, OK, title and retry dialog texts from
     * FaceRegistrationViewProperties, separate from the face transaction set further down.
     */
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK = "<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_OK>";
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE = "<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_TITLE>";
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY = "<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_RETRY>";

    //error code
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_CODE_98 = "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_98>";
    /**
     * The face registration codes are 98, 99, 1002, 1011, 1012, 1014 and 1020. This matches the
     * voice registration list except that it has no 1040 or 1041 entries.
     */
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_CODE_99 = "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>";
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_CODE_1002 = "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1002>";
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_CODE_1011 = "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1011>";
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_CODE_1012 = "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1012>";
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_CODE_1014 = "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1014>";
    public static final String FACE_REGISTRATION_SERVER_RESPONSE_CODE_1020 = "<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1020>";
    /**
     * The camera permission and liveness texts for face registration carry the REGISTRATION
     * prefix. Their face transaction counterparts below drop it, so FACE_CAMERA_PERMISSION_ERROR
     * belongs to the transaction group.
     */
    public static final String FACE_REGISTRATION_CAMERA_PERMISSION_ERROR = "<FaceRegistrationViewProperties.FACE_CAMERA_PERMISSION_ERROR>";
    public static final String FACE_REGISTRATION_LIVENESS_UNSUCCESS = "<FaceRegistrationViewProperties.FACE_LIVENESS_UNSUCCESS>";
    public static final String FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT = "<FaceRegistrationViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>";
    public static final String FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT = "<FaceRegistrationViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>";
    /**
     * A six-digit hex color for the face registration tip text. FACE_REGISTRATION_GESTURE_COLOR,
     * FACE_AUTHENTICATION_TIPS_MESSAGE_COLOR and FACE_AUTHENTICATION_GESTURE_COLOR hold the same
     * #00263A, but as separate fields each can change on its own.
     */
    public static final String FACE_REGISTRATION_TIPS_MESSAGE_TEXT_COLOR = "#00263A";

    //GESTURE VIEW
    public static final String FACE_REGISTRATION_GESTURE_NEUTRAL_TEXT = "<FaceRegistrationViewProperties.GESTURE_NEUTRAL_TEXT>";
    /**
     * The neutral and side-to-side gesture texts start the face registration gesture set. The
     * smile and blink texts for the same group are declared further down, after the QR-code
     * fields.
     */
    public static final String FACE_REGISTRATION_GESTURE_SIDE_TO_SIDE_TEXT = "<FaceRegistrationViewProperties.GESTURE_SIDE_TO_SIDE_TEXT>";
    public static final String FACE_REGISTRATION_GESTURE_COLOR = "#00263A";

    //TRANSACTION
    public static final String FACE_SERVER_RESPONSE_DIALOG_CANCEL = "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>";
    /**
     * Face transaction dialog texts, the counterpart of the face registration dialog set, drawn
     * from FaceTransactionViewProperties.
     */
    public static final String FACE_SERVER_RESPONSE_DIALOG_OK = "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_OK>";
    public static final String FACE_SERVER_RESPONSE_DIALOG_TITLE = "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_TITLE>";
    public static final String FACE_SERVER_RESPONSE_DIALOG_RETRY = "<FaceTransactionViewProperties.SERVER_RESPONSE_DIALOG_RETRY>";

    //error code
    public static final String FACE_SERVER_RESPONSE_CODE_99 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_99>";
    /**
     * The face transaction codes are 98, 99, 1002, 1010, 1011, 1012, 1020, 1021 and 1022. This is
     * the voice verification list without 1040, 1041 and 1043.
     */
    public static final String FACE_SERVER_RESPONSE_CODE_98 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_98>";
    public static final String FACE_SERVER_RESPONSE_CODE_1002 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1002>";
    public static final String FACE_SERVER_RESPONSE_CODE_1010 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1010>";
    public static final String FACE_SERVER_RESPONSE_CODE_1011 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1011>";
    public static final String FACE_SERVER_RESPONSE_CODE_1012 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1012>";
    public static final String FACE_SERVER_RESPONSE_CODE_1020 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1020>";
    public static final String FACE_SERVER_RESPONSE_CODE_1021 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1021>";
    public static final String FACE_SERVER_RESPONSE_CODE_1022 = "<FaceTransactionViewProperties.SERVER_RESPONSE_CODE_1022>";
    public static final String FACE_CAMERA_PERMISSION_ERROR = "<FaceTransactionViewProperties.FACE_CAMERA_PERMISSION_ERROR>";
    public static final String FACE_LIVENESS_UNSUCCESS = "<FaceTransactionViewProperties.FACE_LIVENESS_UNSUCCESS>";
    public static final String FACE_TRANSACTION_TIPS_TOO_CLOSE_MESSAGE_TEXT = "<FaceTransactionViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>";
    public static final String FACE_TRANSACTION_TIPS_EXIT_MESSAGE_TEXT = "<FaceTransactionViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>";
    /**
     * This color field is named AUTHENTICATION while the tip texts just above are named
     * TRANSACTION. Both belong to the face transaction screen by their values.
     */
    public static final String FACE_AUTHENTICATION_TIPS_MESSAGE_COLOR = "#00263A";
    //GESTURE VIEW
    public static final String FACE_AUTHENTICATION_GESTURE_NEUTRAL_TEXT = "<FaceTransactionViewProperties.GESTURE_NEUTRAL_TEXT>";
    public static final String FACE_AUTHENTICATION_GESTURE_SIDE_TO_SIDE_TEXT = "<FaceTransactionViewProperties.GESTURE_SIDE_TO_SIDE_TEXT>";
    public static final String FACE_AUTHENTICATION_GESTURE_COLOR = "#00263A";
    //FINGERPRINT
    public static final String FINGERPRINT_TITLE = "<FingerprintRegistrationViewProperties.TITLE>";
    /**
     * FINGERPRINT_MESSAGE and FINGERPRINT_REGISTRY_MESSAGE hold the identical value. Both show the
     * same registration message, yet changing one field leaves the other as it was.
     */
    public static final String FINGERPRINT_MESSAGE = "<FingerprintRegistrationViewProperties.MESSAGE>";
    //registration view
    public static final String FINGERPRINT_REGISTRY_MESSAGE = "<FingerprintRegistrationViewProperties.MESSAGE>";
    public static final String FINGERPRINT_REGISTRY_BTN = "<FingerprintRegistrationViewProperties.CONFIRM>";
    public static final String FINGERPRINT_CANCEL_BTN = "<FingerprintRegistrationViewProperties.CANCEL>";
    //transaction view
    public static final String FINGERPRINT_TRANSACTION_TITLE = "<FingerprintTransactionViewProperties.TITLE>";
    public static final String FINGERPRINT_TRANSACTION_MESSAGE = "<FingerprintTransactionViewProperties.MESSAGE>";
    public static final String FINGERPRINT_TRANSACTION_CANCEL_BTN = "<FingerprintTransactionViewProperties.CANCEL>";
    /**
     * One text for each touch state of the fingerprint transaction screen, by the entries in the
     * values: asking for a touch, success, not recognized, not detected and lockout.
     */
    public static final String FINGERPRINT_STATE = "<FingerprintTransactionViewProperties.ASK_TOUCH_STATE>";
    public static final String FINGERPRINT_STATE_SUCCESS = "<FingerprintTransactionViewProperties.SUCCESS_TOUCH_STATE>";
    public static final String FINGERPRINT_STATE_NOT_RECONIZED = "<FingerprintTransactionViewProperties.NOT_RECOGNIZED_TOUCH_STATE>";
    public static final String FINGERPRINT_STATE_NOT_DETECTED = "<FingerprintTransactionViewProperties.NOT_DETECTED_TOUCH_STATE>";
    public static final String FINGERPRINT_STATE_LOCKOUT = "<FingerprintTransactionViewProperties.LOCKOUT_TOUCH_STATE>";
    /**
     * The passcode button and the not-authorized text follow the touch states, so a screen can
     * offer a passcode or report a refusal after a fingerprint attempt.
     */
    public static final String FINGERPRINT_PASSCODE_BTN = "<FingerprintTransactionViewProperties.OPTIONAL_PASSCODE>";
    public static final String TRANSACTION_NOT_AUTORIZED = "<FingerprintTransactionViewProperties.TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT>";
    //QR-Code
    public static final String CONFIRM_QR = "<QRCodeTransactionViewProperties.CONFIRM>";
    /**
     * The QR-code transaction buttons and the 98 and 99 error texts come from
     * QRCodeTransactionViewProperties. They mirror the push transaction fields earlier in the
     * class.
     */
    public static final String DECLINE_QR = "<QRCodeTransactionViewProperties.DECLINE>";
    public static final String QR_TRANSACTION_PARAMETER_MISSING = "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_98>";
    public static final String QR_TRANSACTION_SERVICE_ERROR = "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_99>";
    //AUTH_FACTOR_NOT_ENABLED
    public static final String QR_AUTH_FACTOR_NOT_ENABLED = "<PushTransactionViewProperties.SERVER_RESPONSE_CODE_1001>";
    /**
     * The field above, QR_AUTH_FACTOR_NOT_ENABLED, holds the same value as AUTH_FACTOR_NOT_ENABLED
     * from the push transaction group. The other QR fields here use
     * QRCodeTransactionViewProperties.
     */
    public static final String QR_TRANSACTION_NOT_AVAILABE = "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1002>";
    public static final String QR_TRANSACTION_EXPIRED = "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1012>";
    public static final String QR_AUTHORIZED_TRANSACTION = "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1020>";
    // Client are blocked by enterprise
    public static final String QR_CLIENT_BLOCKED_BY_ADMIN = "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1021>";
    // Client are blocked by system
    public static final String QR_CLIENT_BLOCKED_BY_SYS = "<QRCodeTransactionViewProperties.SERVER_RESPONSE_CODE_1022>";
    /**
     * The offline code text is the only QR field not tied to a response code.
     */
    public static final String OFFLINE_QR = "<QRCodeTransactionViewProperties.OFFLINE_CODE>";


    /**
     * The smile and blink texts complete the face registration gesture set begun with the neutral
     * and side-to-side texts.
     */
    public static final String FACE_REGISTRATION_GESTURE_SMILE_TEXT ="<FaceRegistrationViewProperties.GESTURE_SMILE_TEXT>";
    public static final String FACE_REGISTRATION_GESTURE_BLINK_TEXT ="<FaceRegistrationViewProperties.GESTURE_BLINK_TEXT>";

    public static final String FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT = "<FaceRegistrationViewProperties.FACE_SUCCESS_MESSAGE_TEXT>";
    /**
     * The progress bar colors for face registration and authentication, ordinary and success, all
     * hold #2AA5DE, each in its own field.
     */
    public static final String FACE_REGISTRATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR = "#2AA5DE";
    /**
     * This value has eight hex digits, so it carries a leading alpha pair before the RGB pairs,
     * unlike the six-digit colors. FACE_AUTHENTICATION_LIVENESS_SHAPE_BACKGROUND_COLOR repeats the
     * same value.
     */
    public static final String FACE_REGISTRATION_LIVENESS_SHAPE_BACKGROUND_COLOR = "#66FFFFFF";
    public static final String FACE_REGISTRATION_PROGRESS_BAR_COLOR = "#2AA5DE";
    /**
     * Face authentication and FACE_REGISTRATION_TEXT_SIZE both hold 25. The unit is not stated in
     * this class and depends on the code that reads the value.
     */
    public static final int FACE_AUTHENTICATION_TEXT_SIZE = 25;
    /**
     * The smile and blink texts for face authentication come from FaceTransactionViewProperties
     * and pair with the neutral and side-to-side authentication texts above.
     */
    public static final String FACE_AUTHENTICATION_GESTURE_SMILE_TEXT ="<FaceTransactionViewProperties.GESTURE_SMILE_TEXT>";
    public static final String FACE_AUTHENTICATION_GESTURE_BLINK_TEXT ="<FaceTransactionViewProperties.GESTURE_BLINK_TEXT>";

    public static final String FACE_AUTHENTICATION_PROGRESS_BAR_COLOR = "#2AA5DE";
    public static final int FACE_REGISTRATION_TEXT_SIZE = 25;
    /**
     * Success message and progress bar color for face authentication, the counterpart of the two
     * FACE_REGISTRATION_SUCCESS_MESSAGE fields with the same color value.
     */
    public static final String FACE_AUTHENTICATION_SUCCESS_MESSAGE_TEXT = "<FaceTransactionViewProperties.FACE_SUCCESS_MESSAGE_TEXT>";
    public static final String FACE_AUTHENTICATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR = "#2AA5DE";
    public static final String FACE_AUTHENTICATION_LIVENESS_SHAPE_BACKGROUND_COLOR = "#66FFFFFF";

    /**
     * The private constructor stops instances being made, since every member is static. It also
     * keeps any class outside this one from subclassing it.
     */
    private Localization() {}
}
