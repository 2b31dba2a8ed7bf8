/*
 * Loads the text, colors, sizes, font and animation resource ids for the face registration screen
 * from the app's private SharedPreferences file named "preferences", and falls back to built-in
 * defaults when a key is absent. The constructor opens that file, then calls one private getter
 * per public field. Each getter reads its key only while its field is still null, stores the
 * result in the field and returns it. Every key starts with "FACE_REGISTRATION_", and a value
 * takes effect only if it is stored under its key before the object is built. After construction,
 * callers read the public fields directly.
 */
package net.teldalix.did.face_auth.registration;

import android.content.Context;
import android.content.SharedPreferences;

import net.teldalix.liveness.model.Gesture;
import net.teldalix.liveness.model.LivenessTypography;

/**
 * Fields are public and non-final, so any caller can overwrite a value after construction. The
 * getters never reload a field that is already non-null, so such an overwrite sticks.
 */
public class FaceRegistrationViewProperties {
    /**
     * String fields start as null by Java default. That null is what makes each getter's check
     * pass on its first call and triggers the preference read.
     */
    public String SERVER_RESPONSE_DIALOG_TITLE;
    /**
     * Marked deprecated, yet the constructor still loads it like every other string.
     */
    @Deprecated
    public String SERVER_RESPONSE_DIALOG_RETRY;
    public String SERVER_RESPONSE_DIALOG_OK;
    public String SERVER_RESPONSE_DIALOG_CANCEL;
    /**
     * Message text for each numeric server response code. The code number appears only in the
     * field name and its preference key, and nothing in this class maps an actual response code to
     * a field.
     */
    public String SERVER_RESPONSE_CODE_98;
    public String SERVER_RESPONSE_CODE_99;
    public String SERVER_RESPONSE_CODE_1002;
    public String SERVER_RESPONSE_CODE_1011;
    public String SERVER_RESPONSE_CODE_1012;
    public String SERVER_RESPONSE_CODE_1014;
    public String SERVER_RESPONSE_CODE_1020;
    public String FACE_CAMERA_PERMISSION_ERROR;
    public String FACE_LIVENESS_UNSUCCESS;
    public String FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT;
    public String FACE_TIPS_EXIT_MESSAGE_TEXT;
    /**
     * Colors are kept as "#"-prefixed hex strings. The defaults use six hex digits, except the
     * shape background, which uses eight.
     */
    public String FACE_TIPS_MESSAGE_COLOR;

    /**
     * Sizes are boxed Integers so that null can mean "not loaded yet". Each size defaults to 25,
     * and the unit is left to whatever code applies the value.
     */
    public Integer FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE;
    public Integer FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE;

    public String FACE_SUCCESS_MESSAGE_TEXT;
    public Integer FACE_SUCCESS_MESSAGE_TEXT_SIZE;
    public String FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR;
    
    public String GESTURE_SMILE_TEXT;
    public String GESTURE_NEUTRAL_TEXT;
    public String GESTURE_BLINK_TEXT;
    public String GESTURE_SIDE_TO_SIDE_TEXT;
    /**
     * Animation resource ids, one per gesture. Each is read with getInt and defaults to the id
     * that the matching Gesture constant reports.
     */
    public Integer GESTURE_SMILE_GIF;
    public Integer GESTURE_NEUTRAL_GIF;
    public Integer GESTURE_BLINK_GIF;
    public Integer GESTURE_SIDE_TO_SIDE_GIF;
    public String GESTURE_COLOR;
    public String GESTURE_PROGRESS_BAR_COLOR;
    public Integer GESTURE_TEXT_SIZE;

    /**
     * Font resource id. It defaults to the id reported by a freshly built LivenessTypography.
     */
    public Integer FACE_LIVENESS_FONT;
    public String FACE_LIVENESS_SHAPE_BACKGROUND_COLOR;

    /**
     * Used only in the constructor to open the preferences file, but held for the life of this
     * object.
     */
    private Context myContext;
    private SharedPreferences preferences;

    /**
     * Reads every value eagerly. All fields start null, so each getter below performs exactly one
     * lookup, and later edits to the preferences file are not seen by this instance.
     */
    public FaceRegistrationViewProperties(Context context) {
        this.myContext = context;
        // This must run before any getter, because every getter dereferences preferences and would
        // throw NullPointerException if it were still null. MODE_PRIVATE keeps the file private to
        // this app.
        this.preferences = myContext.getSharedPreferences("preferences",Context.MODE_PRIVATE);

        // Each getter already assigns its own field, so this line stores the same value a second
        // time. The order of these calls does not matter, because no getter reads any field other
        // than its own.
        SERVER_RESPONSE_CODE_98 = getSERVER_RESPONSE_CODE_98();
        SERVER_RESPONSE_CODE_99 = getSERVER_RESPONSE_CODE_99();
        SERVER_RESPONSE_CODE_1002 = getSERVER_RESPONSE_CODE_1002();
        SERVER_RESPONSE_CODE_1011 = getSERVER_RESPONSE_CODE_1011();
        SERVER_RESPONSE_CODE_1012 = getSERVER_RESPONSE_CODE_1012();
        SERVER_RESPONSE_CODE_1014 = getSERVER_RESPONSE_CODE_1014();
        SERVER_RESPONSE_CODE_1020 = getSERVER_RESPONSE_CODE_1020();
        SERVER_RESPONSE_DIALOG_TITLE = getSERVER_RESPONSE_DIALOG_TITLE();
        SERVER_RESPONSE_DIALOG_RETRY = getSERVER_RESPONSE_DIALOG_RETRY();
        SERVER_RESPONSE_DIALOG_OK = getSERVER_RESPONSE_DIALOG_OK();
        SERVER_RESPONSE_DIALOG_CANCEL = getSERVER_RESPONSE_DIALOG_CANCEL();
        FACE_CAMERA_PERMISSION_ERROR = getFACE_CAMERA_PERMISSION_ERROR();
        FACE_LIVENESS_UNSUCCESS = getFACE_LIVENESS_UNSUCCESS();
        FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT = getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT();
        FACE_TIPS_EXIT_MESSAGE_TEXT = getFACE_TIPS_EXIT_MESSAGE_TEXT();
        FACE_TIPS_MESSAGE_COLOR = getFACE_TIPS_MESSAGE_COLOR();

        GESTURE_NEUTRAL_TEXT = getGESTURE_NEUTRAL_TEXT();
        GESTURE_SIDE_TO_SIDE_TEXT = getGESTURE_SIDE_TO_SIDE_TEXT();
        GESTURE_SMILE_TEXT = getGESTURE_SMILE_TEXT();
        GESTURE_BLINK_TEXT = getGESTURE_BLINK_TEXT();

        GESTURE_COLOR = getGESTURE_COLOR();

        GESTURE_NEUTRAL_GIF = getGESTURE_NEUTRAL_GIF();
        GESTURE_SIDE_TO_SIDE_GIF = getGESTURE_SIDE_TO_SIDE_GIF();
        GESTURE_SMILE_GIF = getGESTURE_SMILE_GIF();
        GESTURE_BLINK_GIF = getGESTURE_BLINK_GIF();
        GESTURE_PROGRESS_BAR_COLOR = getGESTURE_PROGRESS_BAR_COLOR();

        FACE_LIVENESS_FONT = getFACE_LIVENESS_FONT();

        FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE = getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE();
        FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE = getFACE_TIPS_EXIT_MESSAGE_TEXT_SIZE();
        FACE_SUCCESS_MESSAGE_TEXT = getFACE_SUCCESS_MESSAGE_TEXT();
        FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR = getFACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR();
        FACE_SUCCESS_MESSAGE_TEXT_SIZE = getFACE_SUCCESS_MESSAGE_TEXT_SIZE();
        GESTURE_TEXT_SIZE = getGESTURE_TEXT_SIZE();

        FACE_LIVENESS_SHAPE_BACKGROUND_COLOR = getFACE_LIVENESS_SHAPE_BACKGROUND_COLOR();

    }

    /**
     * The lazy-load pattern shared by every getter below. A null field triggers a read, and a
     * non-null field is returned unchanged. If the key is missing, the result is the
     * angle-bracketed field name, so an unset message appears on screen as that literal text
     * rather than as a blank.
     */
    private String getSERVER_RESPONSE_CODE_98() {
        if (SERVER_RESPONSE_CODE_98 == null) {
            // SharedPreferences.getString throws ClassCastException if this key was stored with a
            // non-String type. A stored empty string is returned as is; only a missing key yields
            // the default.
            SERVER_RESPONSE_CODE_98 = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_CODE_98","<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_98>");
        }
        return SERVER_RESPONSE_CODE_98;
    }

    private String getSERVER_RESPONSE_CODE_99() {
        if (SERVER_RESPONSE_CODE_99 == null) {
            SERVER_RESPONSE_CODE_99 = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_CODE_99","<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_99>");
        }
        return SERVER_RESPONSE_CODE_99;
    }

    private String getSERVER_RESPONSE_CODE_1002() {
        if (SERVER_RESPONSE_CODE_1002 == null) {
            SERVER_RESPONSE_CODE_1002 = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1002","<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1002>");
        }
        return SERVER_RESPONSE_CODE_1002;
    }

    private String getSERVER_RESPONSE_CODE_1011() {
        if (SERVER_RESPONSE_CODE_1011 == null) {
            SERVER_RESPONSE_CODE_1011 = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1011","<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1011>");
        }
        return SERVER_RESPONSE_CODE_1011;
    }

    private String getSERVER_RESPONSE_CODE_1012() {
        if (SERVER_RESPONSE_CODE_1012 == null) {
            SERVER_RESPONSE_CODE_1012 = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1012","<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1012>");
        }
        return SERVER_RESPONSE_CODE_1012;
    }

    /**
     * Getter order here differs from the constructor's call order, which has no effect because
     * each getter is independent.
     */
    private String getSERVER_RESPONSE_CODE_1020() {
        if (SERVER_RESPONSE_CODE_1020 == null) {
            SERVER_RESPONSE_CODE_1020 = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1020","<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1020>");
        }
        return SERVER_RESPONSE_CODE_1020;
    }

    private String getSERVER_RESPONSE_CODE_1014() {
        if (SERVER_RESPONSE_CODE_1014 == null) {
            SERVER_RESPONSE_CODE_1014 = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_CODE_1014","<FaceRegistrationViewProperties.SERVER_RESPONSE_CODE_1014>");
        }
        return SERVER_RESPONSE_CODE_1014;
    }

    private String getSERVER_RESPONSE_DIALOG_TITLE() {
        if (SERVER_RESPONSE_DIALOG_TITLE == null) {
            SERVER_RESPONSE_DIALOG_TITLE = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_TITLE","<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_TITLE>");
        }
        return SERVER_RESPONSE_DIALOG_TITLE;
    }

    /**
     * Kept in step with the deprecated field, so the retry text is still read from preferences on
     * construction.
     */
    @Deprecated
    private String getSERVER_RESPONSE_DIALOG_RETRY() {
        if (SERVER_RESPONSE_DIALOG_RETRY == null) {
            SERVER_RESPONSE_DIALOG_RETRY = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_RETRY","<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_RETRY>");
        }
        return SERVER_RESPONSE_DIALOG_RETRY;
    }

    private String getSERVER_RESPONSE_DIALOG_OK() {
        if (SERVER_RESPONSE_DIALOG_OK == null) {
            SERVER_RESPONSE_DIALOG_OK = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_OK","<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_OK>");
        }
        return SERVER_RESPONSE_DIALOG_OK;
    }

    private String getSERVER_RESPONSE_DIALOG_CANCEL() {
        if (SERVER_RESPONSE_DIALOG_CANCEL == null) {
            SERVER_RESPONSE_DIALOG_CANCEL = preferences.getString("FACE_REGISTRATION_SERVER_RESPONSE_DIALOG_CANCEL","<FaceRegistrationViewProperties.SERVER_RESPONSE_DIALOG_CANCEL>");
        }
        return SERVER_RESPONSE_DIALOG_CANCEL;
    }

    /**
     * Key naming for FACE_ fields: the leading FACE_ becomes FACE_REGISTRATION_. For example,
     * FACE_LIVENESS_UNSUCCESS is read from FACE_REGISTRATION_LIVENESS_UNSUCCESS, while SERVER_ and
     * GESTURE_ fields simply gain the prefix.
     */
    private String getFACE_CAMERA_PERMISSION_ERROR() {
        if (FACE_CAMERA_PERMISSION_ERROR == null) {
            FACE_CAMERA_PERMISSION_ERROR = preferences.getString("FACE_REGISTRATION_CAMERA_PERMISSION_ERROR","<FaceRegistrationViewProperties.FACE_CAMERA_PERMISSION_ERROR>");
        }
        return FACE_CAMERA_PERMISSION_ERROR;
    }

    private String getFACE_LIVENESS_UNSUCCESS() {
        if (FACE_LIVENESS_UNSUCCESS == null) {
            FACE_LIVENESS_UNSUCCESS = preferences.getString("FACE_REGISTRATION_LIVENESS_UNSUCCESS","<FaceRegistrationViewProperties.FACE_LIVENESS_UNSUCCESS>");
        }
        return FACE_LIVENESS_UNSUCCESS;
    }

    private String getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT() {
        if (FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT == null) {
            FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT = preferences.getString("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT","<FaceRegistrationViewProperties.FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT>");
        }
        return FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT;
    }

    private String getFACE_TIPS_EXIT_MESSAGE_TEXT() {
        if (FACE_TIPS_EXIT_MESSAGE_TEXT == null) {
            FACE_TIPS_EXIT_MESSAGE_TEXT = preferences.getString("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT","<FaceRegistrationViewProperties.FACE_TIPS_EXIT_MESSAGE_TEXT>");
        }
        return FACE_TIPS_EXIT_MESSAGE_TEXT;
    }

    private String getFACE_TIPS_MESSAGE_COLOR() {
        if (FACE_TIPS_MESSAGE_COLOR == null) {
            // This key does not follow the field-name rule. It ends in TEXT_COLOR, so writers must
            // store the tip color under FACE_REGISTRATION_TIPS_MESSAGE_TEXT_COLOR.
            FACE_TIPS_MESSAGE_COLOR = preferences.getString("FACE_REGISTRATION_TIPS_MESSAGE_TEXT_COLOR","#00263A");
        }
        return FACE_TIPS_MESSAGE_COLOR;
    }

    private String getGESTURE_NEUTRAL_TEXT() {
        if (GESTURE_NEUTRAL_TEXT == null) {
            GESTURE_NEUTRAL_TEXT = preferences.getString("FACE_REGISTRATION_GESTURE_NEUTRAL_TEXT","<FaceRegistrationViewProperties.GESTURE_NEUTRAL_TEXT>");
        }
        return GESTURE_NEUTRAL_TEXT;
    }

    private String getGESTURE_SIDE_TO_SIDE_TEXT() {
        if (GESTURE_SIDE_TO_SIDE_TEXT == null) {
            GESTURE_SIDE_TO_SIDE_TEXT = preferences.getString("FACE_REGISTRATION_GESTURE_SIDE_TO_SIDE_TEXT","<FaceRegistrationViewProperties.GESTURE_SIDE_TO_SIDE_TEXT>");
        }
        return GESTURE_SIDE_TO_SIDE_TEXT;
    }

    private String getGESTURE_SMILE_TEXT() {
        if (GESTURE_SMILE_TEXT == null) {
            GESTURE_SMILE_TEXT = preferences.getString("FACE_REGISTRATION_GESTURE_SMILE_TEXT","<FaceRegistrationViewProperties.GESTURE_SMILE_TEXT>");
        }
        return GESTURE_SMILE_TEXT;
    }

    private String getGESTURE_BLINK_TEXT() {
        if (GESTURE_BLINK_TEXT == null) {
            GESTURE_BLINK_TEXT = preferences.getString("FACE_REGISTRATION_GESTURE_BLINK_TEXT","<FaceRegistrationViewProperties.GESTURE_BLINK_TEXT>");
        }
        return GESTURE_BLINK_TEXT;
    }

    /**
     * The only public getter. After construction the field is non-null, so it returns the cached
     * id. If a caller first sets GESTURE_SMILE_GIF to null, the next call reads preferences again.
     */
    public Integer getGESTURE_SMILE_GIF() {
        if (GESTURE_SMILE_GIF == null) {
            // SharedPreferences.getInt throws ClassCastException if the key holds a non-int value.
            // The default argument is evaluated on every read, even when the key exists.
            GESTURE_SMILE_GIF = preferences.getInt("FACE_REGISTRATION_GESTURE_SMILE_GIF", Gesture.SMILE.getResourceId());
        }
        return GESTURE_SMILE_GIF;
    }

    private Integer getGESTURE_NEUTRAL_GIF() {
        if (GESTURE_NEUTRAL_GIF == null) {
            GESTURE_NEUTRAL_GIF = preferences.getInt("FACE_REGISTRATION_GESTURE_NEUTRAL_GIF",Gesture.NEUTRAL.getResourceId());
        }
        return GESTURE_NEUTRAL_GIF;
    }

    private Integer getGESTURE_BLINK_GIF() {
        if (GESTURE_BLINK_GIF == null) {
            GESTURE_BLINK_GIF = preferences.getInt("FACE_REGISTRATION_GESTURE_BLINK_GIF",Gesture.BLINK.getResourceId());
        }
        return GESTURE_BLINK_GIF;
    }

    private Integer getGESTURE_SIDE_TO_SIDE_GIF() {
        if (GESTURE_SIDE_TO_SIDE_GIF == null) {
            GESTURE_SIDE_TO_SIDE_GIF = preferences.getInt("FACE_REGISTRATION_GESTURE_SIDE_TO_SIDE_GIF", Gesture.SIDE_TO_SIDE.getResourceId());
        }
        return GESTURE_SIDE_TO_SIDE_GIF;
    }

    private String getGESTURE_PROGRESS_BAR_COLOR() {
        if (GESTURE_PROGRESS_BAR_COLOR == null) {
            // Unlike the other gesture keys, this one has no GESTURE_ segment: it is
            // FACE_REGISTRATION_PROGRESS_BAR_COLOR. The success progress bar color is read from a
            // separate key.
            GESTURE_PROGRESS_BAR_COLOR = preferences.getString("FACE_REGISTRATION_PROGRESS_BAR_COLOR","#00263A");
        }
        return GESTURE_PROGRESS_BAR_COLOR;
    }

    private String getGESTURE_COLOR() {
        if (GESTURE_COLOR == null) {
            GESTURE_COLOR = preferences.getString("FACE_REGISTRATION_GESTURE_COLOR","#00263A");
        }
        return GESTURE_COLOR;
    }

    private Integer getFACE_LIVENESS_FONT() {
        if (FACE_LIVENESS_FONT == null) {
            // A new LivenessTypography is constructed each time this line runs, even when a stored
            // font id exists, because Java evaluates the default argument before getInt is called.
            FACE_LIVENESS_FONT = preferences.getInt("FACE_REGISTRATION_LIVENESS_FONT", new LivenessTypography().getResourceId());
        }
        return FACE_LIVENESS_FONT;
    }

    private Integer getFACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE() {
        if (FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE == null) {
            // Only a missing key yields 25. A stored 0 or a negative number is returned unchanged,
            // since nothing here checks the range.
            FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE = preferences.getInt("FACE_REGISTRATION_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE",25);
        }
        return FACE_TIPS_TOO_CLOSE_MESSAGE_TEXT_SIZE;
    }

    private Integer getFACE_TIPS_EXIT_MESSAGE_TEXT_SIZE() {
        if (FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE == null) {
            FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE = preferences.getInt("FACE_REGISTRATION_TIPS_EXIT_MESSAGE_TEXT_SIZE",25);
        }
        return FACE_TIPS_EXIT_MESSAGE_TEXT_SIZE;
    }

    private String getFACE_SUCCESS_MESSAGE_TEXT() {
        if (FACE_SUCCESS_MESSAGE_TEXT == null) {
            // Same missing-key behavior as the other messages: absent a stored value, the success
            // text shows the angle-bracketed field name.
            FACE_SUCCESS_MESSAGE_TEXT = preferences.getString("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT","<FaceRegistrationViewProperties.FACE_SUCCESS_MESSAGE_TEXT>");
        }
        return FACE_SUCCESS_MESSAGE_TEXT;
    }

    private String getFACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR() {
        if (FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR == null) {
            // The default differs from the "#00263A" used by the other colors in this class, so
            // the success progress bar and the gesture progress bar look different unless both
            // keys are set.
            FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR = preferences.getString("FACE_REGISTRATION_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR","#2AA5DE");
        }
        return FACE_SUCCESS_MESSAGE_PROGRESS_BAR_COLOR;
    }


    private Integer getGESTURE_TEXT_SIZE() {
        if (GESTURE_TEXT_SIZE == null) {
            // Gesture text size follows the same rule as the other sizes: it defaults to 25 only
            // when the key is absent.
            GESTURE_TEXT_SIZE = preferences.getInt("FACE_REGISTRATION_GESTURE_TEXT_SIZE",25);
        }
        return GESTURE_TEXT_SIZE;
    }

    private Integer getFACE_SUCCESS_MESSAGE_TEXT_SIZE() {
        if (FACE_SUCCESS_MESSAGE_TEXT_SIZE == null) {
            FACE_SUCCESS_MESSAGE_TEXT_SIZE = preferences.getInt("FACE_REGISTRATION_SUCCESS_MESSAGE_TEXT_SIZE",25);
        }
        return FACE_SUCCESS_MESSAGE_TEXT_SIZE;
    }

    private String getFACE_LIVENESS_SHAPE_BACKGROUND_COLOR() {
        if (FACE_LIVENESS_SHAPE_BACKGROUND_COLOR == null) {
            // The only default written with eight hex digits rather than six, so whatever parses
            // this string must accept that longer form.
            FACE_LIVENESS_SHAPE_BACKGROUND_COLOR = preferences.getString("FACE_REGISTRATION_LIVENESS_SHAPE_BACKGROUND_COLOR","#66FFFFFF");
        }
        return FACE_LIVENESS_SHAPE_BACKGROUND_COLOR;
    }
}
