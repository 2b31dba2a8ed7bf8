/*
 * Lazily created process-wide singleton that checks whether Google Play services is available.
 * getInstance keeps the Context from its first call and ignores later ones. init runs the check on
 * that stored context and only logs when it fails.
 */
package net.teldalix.did.firebase_service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GCMController{

	private static final String TAG = "DIDPush";
	private GCMlistener gcmListener;
	private Context myContext;
	private static GCMController INSTANCE = null;

	public static GCMController getInstance(Context context){
		createInstance(context);
		return INSTANCE;
	}

	private static void createInstance(Context context) {
		// The outer test skips the lock once the instance exists. The inner test stops two threads
		// that both passed the outer test from creating two instances.
		if (INSTANCE == null) {
			// Thread Safe. Might be costly operation in some case
			synchronized (GCMController.class) {
				if (INSTANCE == null) {
					INSTANCE = new GCMController(context);
				}
			}
		}
	}

	private GCMController(Context context) {
		this.myContext = context;
	}

	public void setGcmListener(GCMlistener gcmListener) {
		this.gcmListener = gcmListener;
	}

	public void init(){
		// Check device for Play Services APK.
		if (!checkPlayServices(myContext)) {
			Log.i(TAG, "No valid Google Play Services APK found.");
		}
	}

	public boolean checkPlayServices (Context context) {
		boolean gcmAvailable = false;
		try {

			GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();

			int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);

			if (resultCode == ConnectionResult.SUCCESS) {
				gcmAvailable = true;
			} else {
				// A resolvable error posts a system notification. Otherwise the context is cast to
				// Activity and finished; a non-Activity context throws ClassCastException, which
				// is caught below, and false is returned.
				if (googleApiAvailability.isUserResolvableError(resultCode)) {
					googleApiAvailability.showErrorNotification(context, resultCode);
				} else {
					Log.i(TAG, "This device is not supported.");
					((Activity)context).finish();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
		return gcmAvailable;
	}
}
