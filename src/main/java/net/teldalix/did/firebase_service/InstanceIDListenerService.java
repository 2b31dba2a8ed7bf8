/*
 * Handles Firebase instance ID token refreshes: it reads the current token, logs it, and passes it
 * to CommonController.receivePushServiceId.
 */
package net.teldalix.did.firebase_service;

import android.content.Context;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import net.teldalix.did.common.CommonController;
import net.teldalix.did.dependencyinjection.SdkInjector;

public class InstanceIDListenerService extends FirebaseInstanceIdService {

	private static final String TAG = "DIDPush";
	/**
	 * The field initializer runs during construction, so myContext is the service instance itself.
	 */
	private Context myContext = this;

	public InstanceIDListenerService() {
		super();
	}
	@Override
	public void onTokenRefresh () {
		// Fetch updated Instance ID token and hand it to the common controller.
		String refreshToken = FirebaseInstanceId.getInstance().getToken();
		Log.i(TAG, "GCM Registration Token: " + refreshToken);
		Log.i(TAG, "Device registered, registration ID = success");
		CommonController commonController = SdkInjector.getSdkInjector(myContext).buildCommonController();
		commonController.receivePushServiceId(refreshToken);
	}

}
