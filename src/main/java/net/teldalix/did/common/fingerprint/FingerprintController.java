/*
 * Process-wide singleton that launches the fingerprint activity and relays its outcome to one
 * registered listener. Callers set a FingerprintListener, then call startPushFingerprintActivity
 * or startQRFingerprintActivity. Both copy the same texts and switches from the private
 * SharedPreferences file "preferences" into Intent extras. The activity later obtains the same
 * instance through getInstance and calls successFingerprint or failedFingerprint, which forward to
 * the listener. The listener and context live as long as the static instance, which is never
 * cleared.
 */
package net.teldalix.did.common.fingerprint;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class FingerprintController{

	/**
	 * Holds only one listener at a time: setting a new one replaces the old. It is never cleared
	 * after an outcome, so it also receives later results.
	 */
	private FingerprintListener fingerprintListener;
	/**
	 * Created lazily on the first getInstance call and never reset afterwards.
	 */
	private static FingerprintController INSTANCE = null;
    private SharedPreferences preferences;
	private Context myContext;
    /**
     * The context argument matters only on the first call; later calls return the existing
     * instance and ignore it.
     */
    public static FingerprintController getInstance(Context myContext) {
    	createInstance(myContext);
    	return INSTANCE;
    }

    private static void createInstance(Context myContext) {
    	
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both passed the outer test from each creating one.
        if (INSTANCE == null) { 
            synchronized (FingerprintController.class) {
                if (INSTANCE == null) {
                    INSTANCE = new FingerprintController(myContext);
                }
            }
        }
    }

    /**
     * The constructor is public, but the activity reports only to the getInstance singleton, so a
     * listener set on a separately built instance receives nothing.
     */
    public FingerprintController(Context context) {
    	this.myContext = context;
    	preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
      }

    public void successFingerprint() {
		// With no listener set, the outcome is dropped.
		if(fingerprintListener!=null)
			fingerprintListener.onSuccessFingerprint();
    }
    
    public void failedFingerprint() {
		if(fingerprintListener!=null)
			fingerprintListener.onFailedFingerprint();		
    }
    

	public void setFingerprintListener(FingerprintListener fingerprintListener) {
		this.fingerprintListener = fingerprintListener;
	}

	public void startPushFingerprintActivity() {
		// Each getString default applies when the key was never stored, so the activity receives a
		// text even for keys never saved.
		Intent fingerprint = new Intent(myContext,FingerprintAuthenticationActivity.class);
		// Booleans default to false, so with no stored settings both the enrollment screen and the
		// passcode fallback are off.
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_ENABLE,preferences.getBoolean(FingerprintPreferences.FINGERPRINT_REGISTRY_ENABLE, false));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_PASSCODE_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_PASSCODE_BUTTON, "<FingerprintTransactionViewProperties.OPTIONAL_PASSCODE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_CANCEL_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_CANCEL_BUTTON, "<FingerprintRegistrationViewProperties.CANCEL>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE, preferences.getBoolean(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE, false));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_BUTTON, "<FingerprintRegistrationViewProperties.CONFIRM>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_CANCEL_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_CANCEL_BUTTON, "<FingerprintRegistrationViewProperties.CANCEL>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_CANCEL_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_CANCEL_BUTTON, "<FingerprintRegistrationViewProperties.CANCEL>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE, "<FingerprintTransactionViewProperties.ASK_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_VALIDATE_TITLE,preferences.getString(FingerprintPreferences.FINGERPRINT_VALIDATE_TITLE, "<FingerprintRegistrationViewProperties.TITLE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_VALIDATE_MESSAGE,preferences.getString(FingerprintPreferences.FINGERPRINT_VALIDATE_MESSAGE, "<FingerprintRegistrationViewProperties.MESSAGE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_MESSAGE,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_MESSAGE, "<FingerprintRegistrationViewProperties.MESSAGE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_TITLE,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_TITLE, "<FingerprintRegistrationViewProperties.TITLE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE,preferences.getBoolean(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE, false));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_NOT_RECOGNIZED,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_NOT_RECOGNIZED, "<FingerprintTransactionViewProperties.NOT_RECOGNIZED_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_ERROR_DETECTED,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_ERROR_DETECTED, "<FingerprintTransactionViewProperties.NOT_DETECTED_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_LOCKOUT,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_LOCKOUT, "<FingerprintTransactionViewProperties.LOCKOUT_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_SUCCESS,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_SUCCESS, "<FingerprintTransactionViewProperties.SUCCESS_TOUCH_STATE>"));
		// FLAG_ACTIVITY_NEW_TASK is needed because myContext may be a non-Activity context, which
		// cannot start an activity without it.
		fingerprint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(fingerprint);
	}

	public void startQRFingerprintActivity() {
		// Builds the same final extras as startPushFingerprintActivity; only the order of the puts
		// differs, so both entry points show an identical screen.
		Intent fingerprint = new Intent(myContext,FingerprintAuthenticationActivity.class);
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_ENABLE,preferences.getBoolean(FingerprintPreferences.FINGERPRINT_REGISTRY_ENABLE, false));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_PASSCODE_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_PASSCODE_BUTTON, "<FingerprintTransactionViewProperties.OPTIONAL_PASSCODE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_CANCEL_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_CANCEL_BUTTON, "<FingerprintRegistrationViewProperties.CANCEL>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE, preferences.getBoolean(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE, false));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_BUTTON, "<FingerprintRegistrationViewProperties.CONFIRM>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_CANCEL_BUTTON,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_CANCEL_BUTTON, "<FingerprintRegistrationViewProperties.CANCEL>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE, "<FingerprintTransactionViewProperties.ASK_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_VALIDATE_MESSAGE,preferences.getString(FingerprintPreferences.FINGERPRINT_VALIDATE_MESSAGE, "<FingerprintRegistrationViewProperties.MESSAGE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_MESSAGE,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_MESSAGE, "<FingerprintRegistrationViewProperties.MESSAGE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_VALIDATE_TITLE,preferences.getString(FingerprintPreferences.FINGERPRINT_VALIDATE_TITLE, "<FingerprintRegistrationViewProperties.TITLE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_REGISTRY_TITLE,preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_TITLE, "<FingerprintRegistrationViewProperties.TITLE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE,preferences.getBoolean(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE, false));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_NOT_RECOGNIZED,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_NOT_RECOGNIZED, "<FingerprintTransactionViewProperties.NOT_RECOGNIZED_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_ERROR_DETECTED,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_ERROR_DETECTED, "<FingerprintTransactionViewProperties.NOT_DETECTED_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_LOCKOUT,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_LOCKOUT, "<FingerprintTransactionViewProperties.LOCKOUT_TOUCH_STATE>"));
		fingerprint.putExtra(FingerprintPreferences.FINGERPRINT_STATE_SUCCESS,preferences.getString(FingerprintPreferences.FINGERPRINT_STATE_SUCCESS, "<FingerprintTransactionViewProperties.SUCCESS_TOUCH_STATE>"));
		fingerprint.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		myContext.startActivity(fingerprint);
	}
}
