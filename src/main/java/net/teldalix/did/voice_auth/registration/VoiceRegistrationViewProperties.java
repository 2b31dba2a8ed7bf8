/*
 * Gathers the texts, colors, notification icon and recording limit for a voice registration screen
 * from the app's private "preferences" SharedPreferences file, using built-in defaults where a key
 * is absent. The constructor calls each private getter once. Each getter reads its key only while
 * its public field is still null, then stores the result in that field. All values are therefore
 * read once, at construction. Later changes to the stored preferences do not reach an existing
 * instance, so a new instance has to be built to pick them up.
 */
package net.teldalix.did.voice_auth.registration;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import net.teldalix.did.voice_auth.VoiceAuthPref;

public class VoiceRegistrationViewProperties {
    /**
     * Used to open the preferences file and, when no icon is stored, to look up the application's
     * own icon through the package manager.
     */
    private Context myContext;
    /**
     * Every getter reads from this object, so it has to be assigned before any of them runs.
     */
    private SharedPreferences preferences;

    /**
     * Integer rather than int, so that null can mean "not read yet" in the getters' null checks.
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
    public Integer MAX_RECORDING_TIME;

    /**
     * Messages keyed by server response code; each one comes from its own preference key, built
     * the same way in the getters below.
     */
    public String SERVER_RESPONSE_CODE_99;
    public String SERVER_RESPONSE_CODE_98;
    public String SERVER_RESPONSE_CODE_1002;
    public String SERVER_RESPONSE_CODE_1011;
    public String SERVER_RESPONSE_CODE_1012;
    public String SERVER_RESPONSE_CODE_1020;
    public String SERVER_RESPONSE_CODE_1014;
    public String SERVER_RESPONSE_CODE_1041;
    public String SERVER_RESPONSE_CODE_1040;

    public String SERVER_RESPONSE_DIALOG_TITLE;
    public String SERVER_RESPONSE_DIALOG_RETRY;
    public String SERVER_RESPONSE_DIALOG_OK;
    public String SERVER_RESPONSE_DIALOG_CANCEL;

    public VoiceRegistrationViewProperties(Context context) {
        myContext = context;
        // Must stay ahead of the getter calls below; moving it after them would make the first
        // getter dereference a null preferences field.
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        // In a fresh object every field starts null, so each null check passes and each call here
        // performs the real preference read.
        this.NOTIFICATION_ICON_RESOURCE = getNOTIFICATION_ICON_RESOURCE();
        this.TITLE = getTITLE();
        this.MESSAGE = getMESSAGE();
        this.START = getSTART();
        this.STOP = getSTOP();
        this.START_TEXT_COLOR = this.getStartRecordButtonTextColor();
        this.STOP_TEXT_COLOR = this.getSTOP_TEXT_COLOR();
        this.START_BUTTON_COLOR = this.getSTART_BUTTON_COLOR();
        this.STOP_BUTTON_COLOR = getSTOP_BUTTON_COLOR();
        this.MAX_RECORDING_TIME = this.getMAX_RECORDING_TIME();
        this.SERVER_RESPONSE_CODE_98 = this.getSERVER_RESPONSE_CODE_98();
        this.SERVER_RESPONSE_CODE_99 = this.getSERVER_RESPONSE_CODE_99();
        this.SERVER_RESPONSE_CODE_1002 = this.getSERVER_RESPONSE_CODE_1002();
        this.SERVER_RESPONSE_CODE_1011 = this.getSERVER_RESPONSE_CODE_1011();
        this.SERVER_RESPONSE_CODE_1012 = this.getSERVER_RESPONSE_CODE_1012();
        this.SERVER_RESPONSE_CODE_1014 = this.getSERVER_RESPONSE_CODE_1014();
        this.SERVER_RESPONSE_CODE_1020 = this.getSERVER_RESPONSE_CODE_1020();
        this.SERVER_RESPONSE_CODE_1040 = this.getSERVER_RESPONSE_CODE_1040();
        this.SERVER_RESPONSE_CODE_1041 = this.getSERVER_RESPONSE_CODE_1041();
        this.SERVER_RESPONSE_DIALOG_TITLE = this.getSERVER_RESPONSE_DIALOG_TITLE();
        this.SERVER_RESPONSE_DIALOG_RETRY = this.getSERVER_RESPONSE_DIALOG_RETRY();
        this.SERVER_RESPONSE_DIALOG_OK = this.getSERVER_RESPONSE_DIALOG_OK();
        this.SERVER_RESPONSE_DIALOG_CANCEL = this.getSERVER_RESPONSE_DIALOG_CANCEL();
    }

    /**
     * A stored 0 counts as "unset" because 0 is also the default passed to getInt. The fallback
     * order is the stored icon, then the application icon from the package manager, then a
     * framework drawable. For example, if nothing is stored, icon is 0 and info.icon is used.
     */
    private Integer getNOTIFICATION_ICON_RESOURCE() {
        if (NOTIFICATION_ICON_RESOURCE == null) {
            int icon = preferences.getInt("icon_voice_notification", 0);
            if (icon == 0) {
                PackageManager pm = myContext.getPackageManager();
                try {
                    ApplicationInfo info = pm.getApplicationInfo(myContext.getPackageName(), 0);
                    icon = info.icon;
                } catch (PackageManager.NameNotFoundException e) {
                    // Fall back to a framework drawable resource
                    icon = android.R.drawable.stat_sys_warning;
                    // The failure is only printed; construction goes on with the framework
                    // drawable already assigned.
                    e.printStackTrace();
                }
            }
            NOTIFICATION_ICON_RESOURCE = icon;
        }
        return NOTIFICATION_ICON_RESOURCE;
    }

    private String getTITLE() {
        if (TITLE == null) {
            // getString returns the default only when the key is missing; a key stored with a
            // non-string type makes it throw ClassCastException.
            TITLE = preferences.getString("voice_enrollment_title", "<VoiceRegistrationViewProperties.TITLE>");
        }
        return TITLE;
    }

    private String getMESSAGE() {
        if (MESSAGE == null) {
            // Unlike the other text getters, the default here is null, so that a missing key can
            // be detected and the message built from a format string instead.
            MESSAGE = preferences.getString("voice_enrollment_message", null);
            if (MESSAGE == null) {
                // The format argument is the recording limit, read from the same
                // "MAX_RECORDING_TIME" key and default that getMAX_RECORDING_TIME uses and turned
                // into text. The fallback message therefore matches the MAX_RECORDING_TIME field
                // whenever no custom message is stored.
                MESSAGE = String.format("<VoiceRegistrationViewProperties.MESSAGE>", String.valueOf(preferences.getInt("MAX_RECORDING_TIME", VoiceAuthPref.maxtimerecording)));
            }
        }
        return MESSAGE;
    }
    private String getSTART() {
        if (START == null) {
            START = preferences.getString("voice_enrollment_start_record", "<VoiceRegistrationViewProperties.START>");
        }
        return START;
    }

    private String getSTOP() {
        if (STOP == null) {
            STOP = preferences.getString("voice_enrollment_stop_record", "<VoiceRegistrationViewProperties.STOP>");
        }
        return STOP;
    }


    private String getStartRecordButtonTextColor() {
        if (START_TEXT_COLOR == null) {
            // Colors are kept as raw strings such as "#FFFFFF" and are not parsed here, so a
            // malformed stored value passes through unchanged to whatever code parses it.
            START_TEXT_COLOR = preferences.getString("voice_enrollment_start_record_color", "#FFFFFF");
        }
        return START_TEXT_COLOR;
    }

    private String getSTOP_TEXT_COLOR() {
        if (STOP_TEXT_COLOR == null) {
            STOP_TEXT_COLOR = preferences.getString("voice_enrollment_stop_record_color", "#FFFFFF");
        }
        return STOP_TEXT_COLOR;
    }

    private String getSTART_BUTTON_COLOR() {
        if (START_BUTTON_COLOR == null) {
            // The start and stop buttons have different default backgrounds, while both text
            // colors default to white.
            START_BUTTON_COLOR = preferences.getString("voice_enrollment_start_record_background", "#cbd707");
        }
        return START_BUTTON_COLOR;
    }

    private String getSTOP_BUTTON_COLOR() {
        if (STOP_BUTTON_COLOR == null) {
            STOP_BUTTON_COLOR = preferences.getString("voice_enrollment_stop_record_background", "#d43e3f");
        }
        return STOP_BUTTON_COLOR;
    }

    private Integer getMAX_RECORDING_TIME() {
        if (MAX_RECORDING_TIME == null) {
            // getInt throws ClassCastException if this key was stored with a non-int type; the
            // same key is also read inside getMESSAGE.
            MAX_RECORDING_TIME = preferences.getInt("MAX_RECORDING_TIME", VoiceAuthPref.maxtimerecording);
        }
        return MAX_RECORDING_TIME;
    }

    /**
     * Each server-response getter reads the key "VOICE_REGISTRATION_SERVER_RESPONSE_CODE_"
     * followed by its code. Supporting a new code takes a field, a getter and a constructor line.
     */
    private String getSERVER_RESPONSE_CODE_98() {
        if (SERVER_RESPONSE_CODE_98 == null) {
            SERVER_RESPONSE_CODE_98 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_98", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_98>");
        }
        return SERVER_RESPONSE_CODE_98;
    }


    /**
     * The constructor fills code 98 before code 99, and the later codes in a different order than
     * they are declared; the getters are independent, so the order has no effect.
     */
    private String getSERVER_RESPONSE_CODE_99() {
        if (SERVER_RESPONSE_CODE_99 == null) {
            SERVER_RESPONSE_CODE_99 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_99", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
        }
        return SERVER_RESPONSE_CODE_99;
    }

    private String getSERVER_RESPONSE_CODE_1002() {
        if (SERVER_RESPONSE_CODE_1002 == null) {
            SERVER_RESPONSE_CODE_1002 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1002", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1002>");
        }
        return SERVER_RESPONSE_CODE_1002;
    }

    private String getSERVER_RESPONSE_CODE_1011() {
        if (SERVER_RESPONSE_CODE_1011 == null) {
            SERVER_RESPONSE_CODE_1011 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1011", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1011>");
        }
        return SERVER_RESPONSE_CODE_1011;
    }

    private String getSERVER_RESPONSE_CODE_1012() {
        if (SERVER_RESPONSE_CODE_1012 == null) {
            SERVER_RESPONSE_CODE_1012 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1012", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1012>");
        }
        return SERVER_RESPONSE_CODE_1012;
    }

    private String getSERVER_RESPONSE_CODE_1020() {
        if (SERVER_RESPONSE_CODE_1020 == null) {
            SERVER_RESPONSE_CODE_1020 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1020", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1020>");
        }
        return SERVER_RESPONSE_CODE_1020;
    }

    private String getSERVER_RESPONSE_CODE_1040() {
        if (SERVER_RESPONSE_CODE_1040 == null) {
            SERVER_RESPONSE_CODE_1040 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1040", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1040>");
        }
        return SERVER_RESPONSE_CODE_1040;
    }

    private String getSERVER_RESPONSE_CODE_1041() {
        if (SERVER_RESPONSE_CODE_1041 == null) {
            SERVER_RESPONSE_CODE_1041 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1041", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1041>");
        }
        return SERVER_RESPONSE_CODE_1041;
    }

    private String getSERVER_RESPONSE_CODE_1014() {
        if (SERVER_RESPONSE_CODE_1014 == null) {
            SERVER_RESPONSE_CODE_1014 = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_CODE_1014", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_CODE_1014>");
        }
        return SERVER_RESPONSE_CODE_1014;
    }

    /**
     * Dialog labels follow the same pattern under the "VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_"
     * prefix, each with its own fixed default.
     */
    private String getSERVER_RESPONSE_DIALOG_TITLE() {
        if (SERVER_RESPONSE_DIALOG_TITLE == null) {
            SERVER_RESPONSE_DIALOG_TITLE = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_TITLE>");
        }
        return SERVER_RESPONSE_DIALOG_TITLE;
    }

    private String getSERVER_RESPONSE_DIALOG_RETRY() {
        if (SERVER_RESPONSE_DIALOG_RETRY == null) {
            SERVER_RESPONSE_DIALOG_RETRY = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_RETRY>");
        }
        return SERVER_RESPONSE_DIALOG_RETRY;
    }

    private String getSERVER_RESPONSE_DIALOG_OK() {
        if (SERVER_RESPONSE_DIALOG_OK == null) {
            SERVER_RESPONSE_DIALOG_OK = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_OK>");
        }
        return SERVER_RESPONSE_DIALOG_OK;
    }

    private String getSERVER_RESPONSE_DIALOG_CANCEL() {
        if (SERVER_RESPONSE_DIALOG_CANCEL == null) {
            // As with every getter here, a value already present in the field is kept, and the
            // preference is read only while the field is still null.
            SERVER_RESPONSE_DIALOG_CANCEL = preferences.getString("VOICE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL", "<VoiceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>");
        }
        return SERVER_RESPONSE_DIALOG_CANCEL;
    }

}
