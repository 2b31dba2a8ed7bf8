/*
 * Loads the fingerprint transaction screen settings from the app's private "preferences" store
 * into public fields once, at construction. The constructor opens the store and then calls one
 * private getter per field. Each getter reads its key only while its field is still null, so on a
 * new instance every key is read once and the fields hold a snapshot of the store at that moment.
 * A missing boolean key yields false, and a missing string key yields an angle-bracketed
 * placeholder naming the field.
 */
package net.teldalix.did.common.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;

public class FingerprintTransactionViewProperties {

    private Context myContext;
    private SharedPreferences preferences;

    /**
     * These fields are public and mutable. Callers read them directly after construction and may
     * overwrite them, and a later change to the preferences is not seen until a new instance is
     * built.
     */
    public Boolean ACTIVE_PUSH_TRANSACTION;
    public Boolean ACTIVE_QR_CODE_TRANSACTION;
    public Boolean FORCE_FINGERPRINT_REGISTRATION;
    public Boolean ALLOW_SECOND_PASSWORD;
    /**
     * When a string key is absent, its field holds placeholder text such as
     * "<FingerprintTransactionViewProperties.TITLE>", so a missing setting shows up as visible
     * text.
     */
    public String TITLE;
    public String MESSAGE;
    public String CANCEL;
    public String SUCCESS_TOUCH_STATE;
    public String ASK_TOUCH_STATE;
    public String NOT_RECOGNIZED_TOUCH_STATE;
    public String NOT_DETECTED_TOUCH_STATE;
    public String LOCKOUT_TOUCH_STATE;
    public String OPTIONAL_PASSCODE;
    public String TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT;

    public FingerprintTransactionViewProperties(Context ctx){
        myContext = ctx;
        // This uses the same file name and mode that FingerprintUtilHelper opens, so both classes
        // work against one preference store.
        preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        ACTIVE_PUSH_TRANSACTION = getACTIVE_PUSH_TRANSACTION();
        ACTIVE_QR_CODE_TRANSACTION = getACTIVE_QR_CODE_TRANSACTION();
        FORCE_FINGERPRINT_REGISTRATION = getFORCE_FINGERPRINT_REGISTRATION();
        ALLOW_SECOND_PASSWORD = getALLOW_SECOND_PASSWORD();
        TITLE = getTITLE();
        MESSAGE = getMESSAGE();
        CANCEL = getCANCEL();
        SUCCESS_TOUCH_STATE = getSUCCESS_TOUCH_STATE();
        NOT_RECOGNIZED_TOUCH_STATE = getNOT_RECOGNIZED_TOUCH_STATE();
        NOT_DETECTED_TOUCH_STATE = getNOT_DETECTED_TOUCH_STATE();
        LOCKOUT_TOUCH_STATE = getLOCKOUT_TOUCH_STATE();
        // ASK_TOUCH_STATE is filled last, through a getter whose name does not match the field.
        // The order has no effect, because each getter reads and writes only its own field.
        ASK_TOUCH_STATE = getdefaultTouchStateMessage();
        OPTIONAL_PASSCODE = getOPTIONAL_PASSCODE();
        TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT = getTRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT();
    }

    /**
     * This reads "fingerp_state", the same key that FingerprintUtilHelper's reset runnable reads
     * from its Bundle to show the idle prompt.
     */
    private String getdefaultTouchStateMessage(){
        if(ASK_TOUCH_STATE == null){
            ASK_TOUCH_STATE = preferences.getString("fingerp_state","<FingerprintTransactionViewProperties.ASK_TOUCH_STATE>");
        }
        return ASK_TOUCH_STATE;
    }

    /**
     * The null check makes this a lazy cache. The first call stores the preference value (false if
     * the key is absent), and later calls return that value without reading preferences again.
     */
    private Boolean getACTIVE_PUSH_TRANSACTION() {
        if (ACTIVE_PUSH_TRANSACTION == null)
            ACTIVE_PUSH_TRANSACTION = preferences.getBoolean("push_fingerp_validate_enable",false);
        return ACTIVE_PUSH_TRANSACTION;
    }

    private Boolean getACTIVE_QR_CODE_TRANSACTION() {
        if (ACTIVE_QR_CODE_TRANSACTION == null)
            ACTIVE_QR_CODE_TRANSACTION = preferences.getBoolean("qr_fingerp_validate_enable",false);
        return ACTIVE_QR_CODE_TRANSACTION;
    }

    private Boolean getFORCE_FINGERPRINT_REGISTRATION() {
        if (FORCE_FINGERPRINT_REGISTRATION == null)
            FORCE_FINGERPRINT_REGISTRATION = preferences.getBoolean("fingerp_registry_enable",false);
        return FORCE_FINGERPRINT_REGISTRATION;
    }

    private Boolean getALLOW_SECOND_PASSWORD() {
        if (ALLOW_SECOND_PASSWORD == null)
            ALLOW_SECOND_PASSWORD = preferences.getBoolean("fingerp_passcode_enable",false);
        return ALLOW_SECOND_PASSWORD;
    }

    private String getTITLE() {
        if (TITLE == null)
            TITLE = preferences.getString("fingerp_validate_title","<FingerprintTransactionViewProperties.TITLE>");
        return TITLE;
    }

    private String getMESSAGE() {
        if (MESSAGE == null)
            MESSAGE = preferences.getString("fingerp_validate_message","<FingerprintTransactionViewProperties.MESSAGE>");
        return MESSAGE;
    }

    private String getCANCEL() {
        if (CANCEL == null)
            CANCEL = preferences.getString("fingerp_cancel_button","<FingerprintTransactionViewProperties.CANCEL>");
        return CANCEL;
    }

    private String getSUCCESS_TOUCH_STATE() {
        if (SUCCESS_TOUCH_STATE == null)
            SUCCESS_TOUCH_STATE = preferences.getString("fingerp_state_success","<FingerprintTransactionViewProperties.SUCCESS_TOUCH_STATE>");
        return SUCCESS_TOUCH_STATE;
    }

    private String getNOT_RECOGNIZED_TOUCH_STATE() {
        if (NOT_RECOGNIZED_TOUCH_STATE == null)
            NOT_RECOGNIZED_TOUCH_STATE = preferences.getString("fingerp_state_not_recognized","<FingerprintTransactionViewProperties.NOT_RECOGNIZED_TOUCH_STATE>");
        return NOT_RECOGNIZED_TOUCH_STATE;
    }

    private String getNOT_DETECTED_TOUCH_STATE() {
        // The field is called NOT_DETECTED, but its key is "fingerp_state_error_detected".
        // FingerprintUtilHelper shows that key's text for too-fast and too-slow touches.
        if (NOT_DETECTED_TOUCH_STATE == null)
            NOT_DETECTED_TOUCH_STATE = preferences.getString("fingerp_state_error_detected","<FingerprintTransactionViewProperties.NOT_DETECTED_TOUCH_STATE>");
        return NOT_DETECTED_TOUCH_STATE;
    }

    private String getLOCKOUT_TOUCH_STATE() {
        if (LOCKOUT_TOUCH_STATE == null)
            LOCKOUT_TOUCH_STATE = preferences.getString("fingerp_state_lockout","<FingerprintTransactionViewProperties.LOCKOUT_TOUCH_STATE>");
        return LOCKOUT_TOUCH_STATE;
    }

    private String getOPTIONAL_PASSCODE() {
        if (OPTIONAL_PASSCODE == null)
            OPTIONAL_PASSCODE = preferences.getString("fingerp_passcode_button","<FingerprintTransactionViewProperties.OPTIONAL_PASSCODE>");
        return OPTIONAL_PASSCODE;
    }

    /**
     * This is the only public getter. It returns the cached field and re-reads its key only if a
     * caller has set the public field back to null. Unlike the other keys, this key is upper case.
     */
    public String getTRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT() {
        if (TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT == null)
            TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT = preferences.getString("FINGERPRINT_TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT","<FingerprintTransactionViewProperties.TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT>");
        return TRANSACTION_NOT_AUTHORIZED_BY_FINGERPRINT;
    }



}
