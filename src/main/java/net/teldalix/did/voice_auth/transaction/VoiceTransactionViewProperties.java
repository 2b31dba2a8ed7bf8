/*
 * Gathers the texts, colors, notification icon and recording limit for the voice transaction
 * screen from the app-private SharedPreferences file "preferences", using built-in defaults for
 * any key that is absent. The constructor opens the preferences and then calls one private lazy
 * getter per public field. Each getter fills its field only while it is still null and then
 * returns it. Because every public field is set during construction, the object is a snapshot:
 * later writes to the preferences are not seen by an existing instance, and callers read the
 * public fields directly.
 */
package net.teldalix.did.voice_auth.transaction;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.teldalix.did.voice_auth.VoiceAuthPref;

public class VoiceTransactionViewProperties {

    /**
     * Drawable resource id used for the notification icon. It comes from the preferences, else the
     * application icon, else a framework warning drawable.
     */
    public Integer NOTIFICATION_ICON_RESOURCE;
    public String TITLE;
    public String MESSAGE;
    public String START;
    public String STOP;
    public String START_TEXT_COLOR;
    public String STOP_TEXT_COLOR;
    public String START_BUTTON_COLOR;
    public String STOP_BUTTON_COLOR;
    /**
     * Recording limit read as an int. MESSAGE's fallback reads the same key, so renaming the key
     * means changing both getters.
     */
    public Integer MAX_RECORDING_TIME;

    /**
     * Display texts for server response codes, one field per code. Each is read from the key
     * "VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_" followed by the same number.
     */
    public String SERVER_RESPONSE_CODE_98;
    public String SERVER_RESPONSE_CODE_99;
    public String SERVER_RESPONSE_CODE_1002;
    public String SERVER_RESPONSE_CODE_1010;
    public String SERVER_RESPONSE_CODE_1011;
    public String SERVER_RESPONSE_CODE_1012;
    public String SERVER_RESPONSE_CODE_1020;
    public String SERVER_RESPONSE_CODE_1021;
    public String SERVER_RESPONSE_CODE_1022;
    public String SERVER_RESPONSE_CODE_1040;
    public String SERVER_RESPONSE_CODE_1041;
    public String SERVER_RESPONSE_CODE_1043;

    /**
     * Labels for the server response dialog, read from keys of the form
     * "VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_" plus the field suffix.
     */
    public String SERVER_RESPONSE_DIALOG_TITLE;
    public String SERVER_RESPONSE_DIALOG_RETRY;
    public String SERVER_RESPONSE_DIALOG_OK;
    public String SERVER_RESPONSE_DIALOG_CANCEL;


    /**
     * Kept so the icon getter can ask the PackageManager for the application icon.
     */
    private Context myContext;
    private SharedPreferences preferences;

    /**
     * Builds the full snapshot eagerly, so any preference value that is missing or has the wrong
     * type surfaces here rather than later.
     */
    public VoiceTransactionViewProperties(Context context) {
        myContext = context;
        // Both myContext and preferences must be assigned before the getter calls below, because
        // every getter dereferences preferences and the icon getter also uses myContext.
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // At this point all fields are still null, so each getter's null check passes and a fresh
        // value is loaded from the preferences.
        NOTIFICATION_ICON_RESOURCE = getNOTIFICATION_ICON_RESOURCE();
        TITLE = getTITLE();
        MESSAGE = getMESSAGE();
        START = getSTART();
        STOP = getSTOP();
        START_TEXT_COLOR = getSTART_TEXT_COLOR();
        STOP_TEXT_COLOR = getSTOP_TEXT_COLOR();
        START_BUTTON_COLOR = getSTART_BUTTON_COLOR();
        STOP_BUTTON_COLOR = getSTOP_BUTTON_COLOR();
        MAX_RECORDING_TIME = getMAX_RECORDING_TIME();
        SERVER_RESPONSE_CODE_98 = getSERVER_RESPONSE_CODE_98();
        SERVER_RESPONSE_CODE_99 = getSERVER_RESPONSE_CODE_99();
        SERVER_RESPONSE_CODE_1002 = getSERVER_RESPONSE_CODE_1002();
        SERVER_RESPONSE_CODE_1010 = getSERVER_RESPONSE_CODE_1010();
        SERVER_RESPONSE_CODE_1011 = getSERVER_RESPONSE_CODE_1011();
        SERVER_RESPONSE_CODE_1012 = getSERVER_RESPONSE_CODE_1012();
        SERVER_RESPONSE_CODE_1020 = getSERVER_RESPONSE_CODE_1020();
        SERVER_RESPONSE_CODE_1021 = getSERVER_RESPONSE_CODE_1021();
        SERVER_RESPONSE_CODE_1022 = getSERVER_RESPONSE_CODE_1022();
        SERVER_RESPONSE_CODE_1040 = getSERVER_RESPONSE_CODE_1040();
        SERVER_RESPONSE_CODE_1041 = getSERVER_RESPONSE_CODE_1041();
        SERVER_RESPONSE_CODE_1043 = getSERVER_RESPONSE_CODE_1043();
        SERVER_RESPONSE_DIALOG_TITLE = getSERVER_RESPONSE_DIALOG_TITLE();
        SERVER_RESPONSE_DIALOG_RETRY = getSERVER_RESPONSE_DIALOG_RETRY();
        SERVER_RESPONSE_DIALOG_OK = getSERVER_RESPONSE_DIALOG_OK();
        SERVER_RESPONSE_DIALOG_CANCEL = getSERVER_RESPONSE_DIALOG_CANCEL();
    }

    /**
     * Resolves the icon in three tiers: a stored id, then the application icon, then
     * android.R.drawable.stat_sys_warning if the package lookup fails.
     */
    private Integer getNOTIFICATION_ICON_RESOURCE() {
        if (NOTIFICATION_ICON_RESOURCE == null) {
            // A stored value of 0 is treated the same as a missing key, because 0 is never a valid
            // resource id.
            int id = preferences.getInt("icon_voice_authentication_notification", 0);
            if (id == 0) {
                PackageManager pm = myContext.getPackageManager();
                try {
                    // If the application declares no icon, ai.icon is 0, and that 0 is what gets
                    // cached.
                    ApplicationInfo ai = pm.getApplicationInfo(myContext.getPackageName(), 0);
                    id = ai.icon;
                } catch (final PackageManager.NameNotFoundException e) {
                    // fall back to a framework drawable
                    id = android.R.drawable.stat_sys_warning;
                    e.printStackTrace();
                }
            }
            // The result is cached in the field, so later calls skip the lookup.
            NOTIFICATION_ICON_RESOURCE = id;
        }
        return NOTIFICATION_ICON_RESOURCE;
    }

    /**
     * Pattern shared by the string getters: getString returns the stored value when the key exists
     * and the literal default otherwise. If the stored value has a non-string type, getString
     * throws ClassCastException.
     */
    private String getTITLE() {
        if (TITLE == null) {
            TITLE = preferences.getString("voice_authentication_title", "<VoiceTransactionViewProperties.TITLE>");
        }
        return TITLE;
    }

    private String getMESSAGE() {
        if (MESSAGE == null) {
            // Unlike the other getters, this asks for a null default. That way the formatted
            // fallback below is built only when the key is absent.
            MESSAGE = preferences.getString("voice_authentication_message", null);
            // The fallback comes from String.format over the default text, with the recording
            // limit passed as its argument. The limit is the stored int, or
            // VoiceAuthPref.maxtimerecording when that key is missing.
            if (MESSAGE == null)
                MESSAGE = String.format("<VoiceTransactionViewProperties.MESSAGE>", String.valueOf(preferences.getInt("MAX_AUTHENTICATION__RECORDING_TIME", VoiceAuthPref.maxtimerecording)));
        }
        return MESSAGE;
    }

    private String getSTART() {
        if (START == null) {
            START = preferences.getString("voice_authentication_start_record", "<VoiceTransactionViewProperties.START>");
        }
        return START;
    }

    private String getSTOP() {
        if (STOP == null) {
            STOP = preferences.getString("voice_authentication_stop_record", "<VoiceTransactionViewProperties.STOP>");
        }
        return STOP;
    }

    /**
     * Colors are kept as strings such as "#FFFFFF" in #RRGGBB form. Nothing here checks that a
     * stored value parses as a color.
     */
    private String getSTART_TEXT_COLOR() {
        if (START_TEXT_COLOR == null) {
            START_TEXT_COLOR = preferences.getString("voice_authentication_start_record_color", "#FFFFFF");//White
        }
        return START_TEXT_COLOR;
    }

    private String getSTOP_TEXT_COLOR() {
        if (STOP_TEXT_COLOR == null) {
            STOP_TEXT_COLOR = preferences.getString("voice_authentication_stop_record_color", "#FFFFFF");//White
        }
        return STOP_TEXT_COLOR;
    }

    /**
     * The start and stop buttons default to different background colors. Their text colors, by
     * contrast, both default to "#FFFFFF".
     */
    private String getSTART_BUTTON_COLOR() {
        if (START_BUTTON_COLOR == null) {
            START_BUTTON_COLOR = preferences.getString("voice_authentication_start_record_background", "#cbd707");//SaturatedYellow
        }
        return START_BUTTON_COLOR;
    }

    private String getSTOP_BUTTON_COLOR() {
        if (STOP_BUTTON_COLOR == null) {
            STOP_BUTTON_COLOR = preferences.getString("voice_authentication_stop_record_background", "#d43e3f");//StrongRed
        }
        return STOP_BUTTON_COLOR;
    }

    /**
     * getInt throws ClassCastException if the key holds a non-int value. For example, a string
     * "30" stored under this key would fail here instead of yielding 30.
     */
    private Integer getMAX_RECORDING_TIME() {
        if (MAX_RECORDING_TIME == null) {
            MAX_RECORDING_TIME = preferences.getInt("MAX_AUTHENTICATION__RECORDING_TIME", VoiceAuthPref.maxtimerecording);
        }
        return MAX_RECORDING_TIME;
    }

    /**
     * Each response-code getter follows the same lookup: the key suffix matches the field's
     * number, and the default names the field.
     */
    private String getSERVER_RESPONSE_CODE_98() {
        if (SERVER_RESPONSE_CODE_98 == null) {
            SERVER_RESPONSE_CODE_98 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_98", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_98>");
        }
        return SERVER_RESPONSE_CODE_98;
    }

    private String getSERVER_RESPONSE_CODE_99() {
        if (SERVER_RESPONSE_CODE_99 == null) {
            SERVER_RESPONSE_CODE_99 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_99", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_99>");
        }
        return SERVER_RESPONSE_CODE_99;
    }

    private String getSERVER_RESPONSE_CODE_1002() {
        if (SERVER_RESPONSE_CODE_1002 == null) {
            SERVER_RESPONSE_CODE_1002 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1002", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1002>");
        }
        return SERVER_RESPONSE_CODE_1002;
    }

    private String getSERVER_RESPONSE_CODE_1010() {
        if (SERVER_RESPONSE_CODE_1010 == null) {
            SERVER_RESPONSE_CODE_1010 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1010", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1010>");
        }
        return SERVER_RESPONSE_CODE_1010;
    }

    private String getSERVER_RESPONSE_CODE_1011() {
        if (SERVER_RESPONSE_CODE_1011 == null) {
            SERVER_RESPONSE_CODE_1011 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1011", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1011>");
        }
        return SERVER_RESPONSE_CODE_1011;
    }

    private String getSERVER_RESPONSE_CODE_1012() {
        if (SERVER_RESPONSE_CODE_1012 == null) {
            SERVER_RESPONSE_CODE_1012 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1012", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1012>");
        }
        return SERVER_RESPONSE_CODE_1012;
    }

    private String getSERVER_RESPONSE_CODE_1020() {
        if (SERVER_RESPONSE_CODE_1020 == null) {
            SERVER_RESPONSE_CODE_1020 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1020", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1020>");
        }
        return SERVER_RESPONSE_CODE_1020;
    }

    private String getSERVER_RESPONSE_CODE_1021() {
        if (SERVER_RESPONSE_CODE_1021 == null) {
            SERVER_RESPONSE_CODE_1021 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1021", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1021>");
        }
        return SERVER_RESPONSE_CODE_1021;
    }

    private String getSERVER_RESPONSE_CODE_1022() {
        if (SERVER_RESPONSE_CODE_1022 == null) {
            SERVER_RESPONSE_CODE_1022 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1022", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1022>");
        }
        return SERVER_RESPONSE_CODE_1022;
    }

    private String getSERVER_RESPONSE_CODE_1040() {
        if (SERVER_RESPONSE_CODE_1040 == null) {
            SERVER_RESPONSE_CODE_1040 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1040", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1040>");
        }
        return SERVER_RESPONSE_CODE_1040;
    }

    private String getSERVER_RESPONSE_CODE_1041() {
        if (SERVER_RESPONSE_CODE_1041 == null) {
            SERVER_RESPONSE_CODE_1041 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1041", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1041>");
        }
        return SERVER_RESPONSE_CODE_1041;
    }

    private String getSERVER_RESPONSE_CODE_1043() {
        if (SERVER_RESPONSE_CODE_1043 == null) {
            SERVER_RESPONSE_CODE_1043 = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_CODE_1043", "<VoiceTransactionViewProperties.SERVER_RESPONSE_CODE_1043>");
        }
        return SERVER_RESPONSE_CODE_1043;
    }

    /**
     * The four dialog getters follow the same key-and-default pattern as the response-code
     * getters.
     */
    private String getSERVER_RESPONSE_DIALOG_TITLE() {
        if (SERVER_RESPONSE_DIALOG_TITLE == null) {
            SERVER_RESPONSE_DIALOG_TITLE = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_TITLE", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_TITLE>");
        }
        return SERVER_RESPONSE_DIALOG_TITLE;
    }

    private String getSERVER_RESPONSE_DIALOG_RETRY() {
        if (SERVER_RESPONSE_DIALOG_RETRY == null) {
            SERVER_RESPONSE_DIALOG_RETRY = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_RETRY", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_RETRY>");
        }
        return SERVER_RESPONSE_DIALOG_RETRY;
    }

    private String getSERVER_RESPONSE_DIALOG_OK() {
        if (SERVER_RESPONSE_DIALOG_OK == null) {
            SERVER_RESPONSE_DIALOG_OK = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_OK", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_OK>");
        }
        return SERVER_RESPONSE_DIALOG_OK;
    }

    /**
     * Last getter the constructor calls. After it returns, every public field holds a non-null
     * value unless a stored string was null.
     */
    private String getSERVER_RESPONSE_DIALOG_CANCEL() {
        if (SERVER_RESPONSE_DIALOG_CANCEL == null) {
            SERVER_RESPONSE_DIALOG_CANCEL = preferences.getString("VOICE_AUTHENTICATION_SERVER_RESPONSE_DIALOG_CANCEL", "<VoiceTransactionViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>");
        }
        return SERVER_RESPONSE_DIALOG_CANCEL;
    }
}
