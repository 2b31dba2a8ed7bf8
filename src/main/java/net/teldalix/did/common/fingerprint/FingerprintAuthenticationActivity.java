/*
 * Shows a fingerprint prompt built in code, with every text and switch taken from the launching
 * Intent's extras, and reports the result through the FingerprintController singleton. onCreate
 * picks one of two screens. When the sensor exists and fingerprints are enrolled, it builds an
 * authentication screen. When only enrollment is missing and the registry extra is set, it builds
 * a screen that sends the user to system Settings. Otherwise it reports failure and closes at
 * once. While the activity is resumed, a FingerprintUtilHelper listens for touches and calls back
 * into onAuthenticated, onAuthenticationFailed and onError. Apart from the restart in onResume,
 * each path here that calls finish() first calls successFingerprint or failedFingerprint.
 */
package net.teldalix.did.common.fingerprint;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Base64;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import net.teldalix.did.application.Base64Images;

/**
 * Activity which uses fingerprint APIs to authenticate the user, optionally offering the
 * device credential as a fallback, or asking the user to enroll a fingerprint.
 */
@TargetApi(Build.VERSION_CODES.M)
public class FingerprintAuthenticationActivity extends Activity implements FingerprintUtilHelper.Callback{
	/**
	 * Request code for the device-credential confirmation; onActivityResult acts only on results
	 * that carry this value.
	 */
	static int confirmRequestId = 1;
	private KeyguardManager keyguardManager;
	private FingerprintManager fingerprintManager;
	/**
	 * Passed to startListening on every resume; it stays null unless setCryptoObject is called
	 * first.
	 */
	private FingerprintManager.CryptoObject mCryptoObject;
	private Button cancelButton, registryButton, passCodeButton;
	private ImageView fingerPrintImage;
	private TextView titleView, messageView, stateView;
	private LinearLayout content, buttonContent, fingerprintContent;
	private Context myContext;
	private Bundle extras;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * registryChange records whether fingerprints were enrolled when the screen was built, so
	 * onResume can tell that enrollment changed while the user was away.
	 */
	private boolean sendToregistry = false, registryChange = false; 
    private FingerprintUtilHelper mFingerprintUiHelper;
    private FingerprintUtilHelper.FingerprintUiHelperBuilder mFingerprintUiHelperBuilder;

    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The activity requires extras such as those FingerprintController builds; every
		// configuration builder below reads its texts and flags from them.
		extras = getIntent().getExtras();
		this.myContext = this;

		// getSystemService may return null when the service is absent, and the check below treats
		// that like a missing sensor.
		fingerprintManager =  myContext.getSystemService(FingerprintManager.class);
		keyguardManager = myContext.getSystemService(KeyguardManager.class);
		Display display = getWindowManager().getDefaultDisplay();
		Point point = getDisplaySize(display);
		int width = point.x;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		preferences = getSharedPreferences("preferences", Context.MODE_PRIVATE);
		editor = preferences.edit();

		// One 20-pixel margin is used for both the scroll container and the setContentView call.
		TableLayout.LayoutParams paramsExample = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.FILL_PARENT);
		paramsExample.setMargins(20, 20, 20, 20);

		content = new LinearLayout(myContext);
		content.setMinimumWidth(width);
		content.setOrientation(LinearLayout.VERTICAL);

		// Consulted only when authentication cannot run; it decides between the enrollment screen
		// and immediate failure.
		boolean registry = extras.getBoolean(FingerprintPreferences.FINGERPRINT_REGISTRY_ENABLE);

		if (fingerprintManager == null || !fingerprintManager.hasEnrolledFingerprints() || !fingerprintManager.isHardwareDetected()) {
			// Without enrollment screen or sensor, authentication fails
			if(registry && fingerprintManager != null && fingerprintManager.isHardwareDetected()){
				// Sensor present but nothing enrolled: build the screen that links to Settings. No
				// helper is created, so onResume and onPause skip listening.
				content.addView(titleRegistryGUIConfiguration());
				content.addView(messageRegistryGUIConfiguration());
				content.addView(buttonRegistryGUIConfiguration());
			}else{
				// The failure is reported before finish() so the listener learns the outcome even
				// though no screen was shown; return skips the layout code below.
				FingerprintController.getInstance(myContext).failedFingerprint();
				finish();
				return;
			}
		}else{
			// Always true here, because this branch is reached only with enrolled fingerprints.
			registryChange = fingerprintManager.hasEnrolledFingerprints();
			content.addView(titleGUIConfiguration());
			content.addView(messageGUIConfiguration());
			content.addView(fingerprintImageGUIConfiguration());
			content.addView(buttonGUIConfiguration());

	        // The helper is handed the image and state views built just above, so those views must
	        // exist before build().
	        mFingerprintUiHelperBuilder = new FingerprintUtilHelper.FingerprintUiHelperBuilder(fingerprintManager);
	        mFingerprintUiHelper = mFingerprintUiHelperBuilder.build(
	                this, fingerPrintImage, stateView, myContext, extras);
		}

		ScrollView scrollContent = new ScrollView(myContext);
		scrollContent.setLayoutParams(paramsExample);
		scrollContent.addView(content);
		setContentView(scrollContent, paramsExample);

	}
	
	@Override
	public void onResume() {
		super.onResume();

		// Example: from the enrollment screen the user opens Settings and enrolls a finger. On
		// return hasEnrolledFingerprints() is true while registryChange is false, so the activity
		// closes and relaunches with the same Intent, and onCreate now builds the authentication
		// screen. Removing every fingerprint while the authentication screen is open triggers the
		// reverse switch.
		if(registryChange != fingerprintManager.hasEnrolledFingerprints()){
			registryChange = fingerprintManager.hasEnrolledFingerprints();
			finish();
			startActivity(getIntent());
		}
        // Listening starts on every resume and is stopped in onPause, so it runs only while this
        // screen is in front.
        if(mFingerprintUiHelper!=null){
        	mFingerprintUiHelper.startListening(mCryptoObject);
        }
	}
	
	@Override
    public void onPause() {
        super.onPause();
        if(mFingerprintUiHelper!=null){
        	mFingerprintUiHelper.stopListening();
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		 // Any result other than RESULT_OK, including the user backing out of the credential
		 // screen, counts as a failure.
		 if (requestCode == confirmRequestId) {
		        if (resultCode == RESULT_OK) {
		        	FingerprintController.getInstance(myContext).successFingerprint();
		        	finish();
		        } else {
		        	FingerprintController.getInstance(myContext).failedFingerprint();
		        	finish();
		        }
		    }
	}
	
	/**
	 * Must be called before onResume for the object to reach the next startListening call.
	 */
	public void setCryptoObject(FingerprintManager.CryptoObject cryptoObject) {
        mCryptoObject = cryptoObject;
    }
	
	private LinearLayout buttonGUIConfiguration() {
		buttonContent = new LinearLayout(myContext);
		TableLayout.LayoutParams contentParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
		buttonContent.setLayoutParams(contentParams);
		String passCode = extras.getString(FingerprintPreferences.FINGERPRINT_PASSCODE_BUTTON);
		String cancel = extras.getString(FingerprintPreferences.FINGERPRINT_CANCEL_BUTTON);

		TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		// Weight 1 with width 0 makes the buttons split the row equally, and both buttons share
		// these params. With passcode disabled only the cancel button is added, and it fills the
		// row.
		buttonParams.weight = 1;
		buttonParams.width = 0;

		passCodeButton = new Button(myContext);
		passCodeButton.setLayoutParams(buttonParams);
		passCodeButton.setTextSize(16);
		passCodeButton.setText(passCode);
		passCodeButton.setSingleLine(false);
		// INVISIBLE rather than GONE keeps half of the row reserved, so revealing the button on
		// lockout does not move the cancel button.
		passCodeButton.setVisibility(View.INVISIBLE);
		passCodeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null title and description leave the system prompt with its default text; the
				// outcome returns through onActivityResult under confirmRequestId.
				Intent confirmCredentialIntent = keyguardManager.createConfirmDeviceCredentialIntent(null, null);
				startActivityForResult(confirmCredentialIntent, confirmRequestId);
			}
		});

		cancelButton = new Button(myContext);
		cancelButton.setLayoutParams(buttonParams);
		cancelButton.setTextSize(16);
		cancelButton.setText(cancel);
		cancelButton.setSingleLine(false);

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FingerprintController.getInstance(myContext).failedFingerprint();
				finish();
			}
		});

		// The button is attached only when this flag is set; onError checks the same flag before
		// making it visible.
		boolean enablePasscode = extras.getBoolean(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE);
		if(enablePasscode){
			buttonContent.addView(passCodeButton);
		}
		buttonContent.addView(cancelButton);

		return buttonContent;
	}

	private LinearLayout buttonRegistryGUIConfiguration() {
		buttonContent = new LinearLayout(myContext);
		String confirm = extras.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_BUTTON);
		String cancel = extras.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_CANCEL_BUTTON);

		TableLayout.LayoutParams buttonParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;
		buttonParams.width = 0;

		registryButton = new Button(myContext);
		registryButton.setLayoutParams(buttonParams);
		registryButton.setTextSize(16);
		registryButton.setText(confirm);
		registryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendToregistry = true;
				final Intent registry = new Intent(Settings.ACTION_SETTINGS);
				// When the user comes back from Settings, onResume re-checks enrollment and
				// rebuilds the screen if it changed.
				registry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				myContext.startActivity(registry);
			}
		});

		cancelButton = new Button(myContext);
		cancelButton.setLayoutParams(buttonParams);
		cancelButton.setTextSize(16);
		cancelButton.setText(cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Gives the same failure report as the cancel button on the authentication screen.
				FingerprintController.getInstance(myContext).failedFingerprint();
				finish();
			}
		});

		buttonContent.addView(registryButton);
		buttonContent.addView(cancelButton);
		return buttonContent;
	}
	
	private LinearLayout fingerprintImageGUIConfiguration() {
		TableLayout.LayoutParams paramsExample = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,TableLayout.LayoutParams.FILL_PARENT);
		paramsExample.setMargins(40, 0, 0, 0);
		// The fingerprint graphic is held as a Base64 string and decoded into a bitmap below.
		String imageBase64 = Base64Images.getFingerprintBase64();

		fingerprintContent = new LinearLayout(myContext);

		TableLayout.LayoutParams contentparams = new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT,TableLayout.LayoutParams.WRAP_CONTENT);
		contentparams.setMargins(24, 20, 24, 24);
		fingerprintContent.setLayoutParams(contentparams);

		fingerPrintImage = new ImageView(myContext);

		byte[] imageAsBytes = Base64.decode(imageBase64.getBytes(), Base64.DEFAULT);
		fingerPrintImage.setImageBitmap(BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length));
		fingerPrintImage.setScaleType(ImageView.ScaleType.FIT_XY);

		// This view is handed to FingerprintUtilHelper in onCreate together with the image.
		stateView = new TextView(myContext);
		stateView.setLayoutParams(paramsExample);
		stateView.setTextColor(Color.GRAY);
		stateView.setTextSize(16);
		stateView.setVerticalScrollBarEnabled(true);
		stateView.setText(extras.getString(FingerprintPreferences.FINGERPRINT_STATE));
		stateView.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout layout = new LinearLayout(myContext);
		layout.addView(fingerPrintImage);
		fingerprintContent.addView(layout);
		fingerprintContent.addView(stateView);
		
		return fingerprintContent; 
	}
	
	private TextView messageGUIConfiguration() {
		// Zero height with weight 1 sizes the message from the column's leftover height rather
		// than from its text.
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT ,0);
		textParams.weight = 1;
		textParams.setMargins(24, 20, 24, 24);

		messageView = new TextView(myContext);
		messageView.setLayoutParams(textParams);
		messageView.setTextColor(Color.WHITE);
		messageView.setTextSize(16);
		messageView.setVerticalScrollBarEnabled(true);
		messageView.setText(extras.getString(FingerprintPreferences.FINGERPRINT_VALIDATE_MESSAGE));
		return messageView;
	}

	/**
	 * Uses the same layout as the authentication message, but in gray and with the registry
	 * message text.
	 */
	private TextView messageRegistryGUIConfiguration() {
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT ,0);
		textParams.weight = 1;
		textParams.setMargins(24, 20, 24, 24);

		messageView = new TextView(myContext);
		messageView.setLayoutParams(textParams);
		messageView.setTextColor(Color.GRAY);
		messageView.setTextSize(16);
		messageView.setVerticalScrollBarEnabled(true);
		messageView.setText(extras.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_MESSAGE));
		return messageView;
	}
	
	private TextView titleGUIConfiguration() {

		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(24, 24, 24, 24);

		titleView = new TextView(myContext);
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.setText(extras.getString(FingerprintPreferences.FINGERPRINT_VALIDATE_TITLE));
		return titleView;
		
	}
	
	private TextView titleRegistryGUIConfiguration() {
		TableLayout.LayoutParams textParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT,
				TableLayout.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(24, 24, 24, 24);
		titleView = new TextView(myContext);
		titleView.setLayoutParams(textParams);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(16);
		titleView.setText(extras.getString(FingerprintPreferences.FINGERPRINT_REGISTRY_TITLE));
		return titleView;
	}
  
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        // getSize can be missing on old platform versions, and the NoSuchMethodError fallback then
        // uses the older getWidth and getHeight.
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

	

	/**
	 * On success the activity reports to the controller and then closes.
	 */
	@Override
	public void onAuthenticated() {
		FingerprintController.getInstance(myContext).successFingerprint();
		finish();
	}

	@Override
	public void onAuthenticationFailed() { }

	@Override
	public void onError(int errMsgId, String error) {
		// 7: sensor locked out after too many failed attempts
		if(errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT){
			// On lockout with passcode allowed, the hidden credential button is revealed so the
			// user can still finish; without it the attempt fails and the activity closes. Other
			// error codes are ignored and leave the screen open.
			boolean enablePasscode = extras.getBoolean(FingerprintPreferences.FINGERPRINT_PASSCODE_ENABLE);
			if(enablePasscode){
				passCodeButton.setVisibility(View.VISIBLE);
			}
			else {
				FingerprintController.getInstance(myContext).failedFingerprint();
				finish();
			}
		}

	}
	
}
