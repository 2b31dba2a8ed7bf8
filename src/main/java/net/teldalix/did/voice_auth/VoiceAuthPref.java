/*
 * Holds the string keys and numbers shared by the voice enrollment and voice authentication code,
 * as public static fields on one class that is never instantiated here. Nearly every member is a
 * compile-time constant, so the Java compiler copies its value into each class that reads it, and
 * changing a value means recompiling those classes. Each String's value, not its field name, is
 * what any lookup matches. The only mutable state is the static int at the end, shared by every
 * reader in the same class loader.
 */
package net.teldalix.did.voice_auth;

public class VoiceAuthPref {

    /**
     * Serves as a label string, with the value VOICE_AUTH_API.
     */
    public static final String TAG = "VOICE_AUTH_API";
    /**
     * The enrollment keys each have a value equal to the lowercase form of the field name without
     * the _SP suffix. The group covers texts, colors and backgrounds for the start and stop record
     * controls.
     */
    public static final String VOICE_ENROLLMENT_TITLE_SP ="voice_enrollment_title";
    public static final String VOICE_ENROLLMENT_MESSAGE_SP ="voice_enrollment_message";
    public static final String VOICE_ENROLLMENT_START_RECORD_SP="voice_enrollment_start_record";
    public static final String VOICE_ENROLLMENT_STOP_RECORD_SP="voice_enrollment_stop_record";
    public static final String VOICE_ENROLLMENT_START_RECORD_COLOR_SP="voice_enrollment_start_record_color";
    public static final String VOICE_ENROLLMENT_STOP_RECORD_COLOR_SP="voice_enrollment_stop_record_color";
    public static final String VOICE_ENROLLMENT_START_RECORD_BACKGROUND_SP="voice_enrollment_start_record_background";
    public static final String VOICE_ENROLLMENT_STOP_RECORD_BACKGROUND_SP="voice_enrollment_stop_record_background";
    /**
     * The first four names in this group are spelled VOICE_AUTHTENTICATION_, while the next four
     * use VOICE_AUTHENTICATION_. A search for the whole group needs both spellings, though all
     * eight values read voice_authentication_.
     */
    public static final String VOICE_AUTHTENTICATION_TITLE_SP="voice_authentication_title";
    public static final String VOICE_AUTHTENTICATION_MESSAGE_SP="voice_authentication_message";
    public static final String VOICE_AUTHTENTICATION_START_RECORD_SP="voice_authentication_start_record";
    public static final String VOICE_AUTHTENTICATION_STOP_RECORD_SP="voice_authentication_stop_record";
    public static final String VOICE_AUTHENTICATION_START_RECORD_COLOR_SP="voice_authentication_start_record_color";
    public static final String VOICE_AUTHENTICATION_STOP_RECORD_COLOR_SP="voice_authentication_stop_record_color";
    public static final String VOICE_AUTHENTICATION_START_RECORD_BACKGROUND_SP="voice_authentication_start_record_background";
    public static final String VOICE_AUTHENTICATION_STOP_RECORD_BACKGROUND_SP="voice_authentication_stop_record_background";
    /**
     * These two keys follow the same lowercase pattern as the groups above, and name switches for
     * showing the authentication and registration dialogs.
     */
    public static final String SHOW_VOICE_AUTHENTICATION_DIALOG_SP="show_voice_authentication_dialog";
    public static final String SHOW_VOICE_REGISTRATION_DIALOG_SP = "show_voice_registration_dialog";

    public static final String VOICE_ENROLLMENT_URL="voice_enrollment_url";
    public static final String VOICE_ENROLLMENT_OBJECT="voice_enrollment_object";
    public static final String VOICE_AUTHENTICATION_URL="voice_authentication_url";
    public static final String VOICE_AUTHENTICATION_OBJECT="voice_authentication_object";
    /**
     * Unlike the String keys around it, this is a plain int value of 3 rather than a key. Callers
     * built against it hold the 3 in their own bytecode.
     */
    public static final int VOICE_ENROLLMENT_ATTEMPTS=3;
    /**
     * From here on, values are uppercase and may differ from the field name. For example,
     * ENABLE_VOICE_REGISTRATION_RESPONSE_ALERT holds ENABLE_REGISTRATION_NOTIFICATION, so code
     * must match against the value.
     */
    public static final String ENABLE_VOICE_REGISTRATION_RESPONSE_ALERT = "ENABLE_REGISTRATION_NOTIFICATION";
    public static final String ENABLE_VOICE_AUTHENTICATION_RESPONSE_ALERT = "ENABLE_AUTHENTICATION_NOTIFICATION";
    public static final String MAX_RECORDING_TIME = "MAX_RECORDING_TIME";
    /**
     * The value ENABLE_RERECODER_DIALOG shares no wording with the field name, so any stored data
     * or lookup keyed by it depends on that exact text.
     */
    public static final String ENABLE_VOICE_RETRY_REGISTRATION_DIALOG="ENABLE_RERECODER_DIALOG";
    public static final String ENABLE_VOICE_REGISTRATION_NOTIFICATION ="ENABLE_REGISTRATIONDIALOG_NOTIFICATION";
    public static final String ENABLE_VOICE_AUTHENTICATION_NOTIFICATION ="ENABLE_AUTHENTICATIONDIALOG_NOTIFICATION";
    public static final String PUSH_ICON_NOTIFICATION_SP="icon_voice_notification";
    public static final String PUSH_ICON_AUTHENTICATION_NOTIFICATION_SP="icon_voice_authentication_notification";
    /**
     * The value contains a double underscore between AUTHENTICATION and RECORDING. Any key
     * compared to it must match character for character.
     */
    public static final String MAX_AUTHENTICATION_RECORDING_TIME = "MAX_AUTHENTICATION__RECORDING_TIME";
    public static final String ADDITIONAL_INFO = "ADDITIONAL_INFO_VOICE";

    /**
     * The authentication group has twelve response-code keys, and each value equals its field
     * name. The numeric suffix appears only in the text, so nothing here maps a numeric code to
     * its key.
     */
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_98="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_98";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_99="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_99";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1002="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1002";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1010="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1010";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1011="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1011";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1012="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1012";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1021="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1021";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1022="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1022";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1040="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1040";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1041="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1041";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1043="VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1043";
    /**
     * These four keys cover the title, OK, cancel and retry texts of the authentication response
     * dialog. The registration set below has the same four.
     */
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE="VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK="VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_CANCEL="VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_CANCEL";
    public static final String VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_RETRY="VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_RETRY";

    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE="VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK="VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL="VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY="VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY";


    /**
     * The registration group has nine response-code keys. It shares 98, 99, 1002, 1011, 1012,
     * 1020, 1040 and 1041 with the authentication group, adds 1014, and has no key for 1010, 1021,
     * 1022 or 1043.
     */
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_98="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_98";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_99="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_99";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1002="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1002";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1011="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1011";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1012="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1012";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1014="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1014";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1020="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1020";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1040="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1040";
    public static final String VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1041="VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1041";

    /**
     * This field is neither final nor a compile-time constant, so reads see the current value. Any
     * write changes it for all code in the process. It starts at 10, and nothing here gives its
     * unit.
     */
    public static int maxtimerecording=10;


}
