/*
 * Reads the four enrollment-screen texts from the "preferences" file at construction and exposes
 * them as public fields. Each private getter fills its field only while that field is still null.
 * Because the constructor runs the getters on a fresh object, each field is loaded once, and later
 * preference changes do not reach an existing instance.
 */
package net.teldalix.did.common.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;

public class FingerprintRegistrationViewProperties {
	
	public String TITLE;
	public String MESSAGE;
	public String SETTINGS;
	public String CANCEL;
	private SharedPreferences preferences;
	private Context myContext;

	public FingerprintRegistrationViewProperties(Context context) {
		myContext = context;
		preferences = myContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
		this.TITLE = this.getTITLE();
		this.MESSAGE = this.getMESSAGE();
		this.SETTINGS = this.getSETTINGS();
		this.CANCEL = this.getCANCEL();
	}
	
	
	
	private String getTITLE() {
		
		// Always null when called from the constructor, so the preference read always happens
		// there.
		if (this.TITLE == null) {
			this.TITLE = preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_TITLE, "<FingerprintRegistrationViewProperties.TITLE>");
		}
		
		return this.TITLE;
	}



	private String getMESSAGE() {
		
		if (this.MESSAGE == null) {			
			this.MESSAGE = preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_MESSAGE, "<FingerprintRegistrationViewProperties.MESSAGE>");
		}
		
		return this.MESSAGE;
	}
	
	
	
	private String getSETTINGS() {
		
		if (this.SETTINGS == null) {			
			// Reads the registry button key, the same text the activity shows on its Settings
			// button.
			this.SETTINGS = preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_BUTTON, "<FingerprintRegistrationViewProperties.CONFIRM>");
		}
		
		return this.SETTINGS;
	}
	
	private String getCANCEL() {
		
		if (this.CANCEL == null) {			
			this.CANCEL = preferences.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_CANCEL_BUTTON, "<FingerprintRegistrationViewProperties.CANCEL>");
		}
		
		return this.CANCEL;
	}

}
