/*
 * Reads a QR code with the camera for one account and hands the result to the QR authentication
 * API. onCreate rebuilds the account from a JSON extra, puts the camera preview in a full-screen
 * portrait layout, and registers a listener that closes the screen before starting authentication.
 * Pausing releases the camera and finishes the screen, so a scan never resumes after the user
 * leaves.
 */
package net.teldalix.did.qr_auth.transaction;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.account.Account;
import net.teldalix.did.common.camera.CameraControllerHelper;
import net.teldalix.did.common.camera.CameraControllerImpl;
import net.teldalix.did.common.camera.CameraListener;
import net.teldalix.did.dependencyinjection.SdkInjector;
import net.teldalix.did.qr_auth.QRCodeAuthenticationAPI;

public class QRCodeScanActivity extends Activity {
	private Context myContext;
	private LinearLayout content;
	private FrameLayout preview;
	private CameraControllerImpl cameraManagerController;
	private QRCodeAuthenticationAPI qrCodeAuthenticationApi;
	private Account account;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		myContext = this;
		qrCodeAuthenticationApi = DetectID.sdk(myContext.getApplicationContext()).QR_API;

		Bundle extras = getIntent().getExtras();
		// The caller must supply this extra: getExtras returns null when the intent carries none,
		// and this line would then throw.
		String accountJson = extras.getString("account_name_qt_intent");
		account = SdkInjector.getSdkInjector(myContext).buildAccountController().jsonToAccount(accountJson);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		TableLayout.LayoutParams layoutParams = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT,
				TableLayout.LayoutParams.MATCH_PARENT);
		content = new LinearLayout(myContext);
		content.setOrientation(LinearLayout.VERTICAL);
		preview = new FrameLayout(myContext);
		int mPreviewWidth, mPreviewHeight;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// The display height becomes the preview width and the display width becomes the preview
		// height. For example, a 1080 by 1920 display gives a 1920 by 1080 preview.
		mPreviewWidth = metrics.heightPixels;
		mPreviewHeight = metrics.widthPixels;
		CameraControllerHelper cameraControllerHelper = new CameraControllerHelper();
		cameraManagerController = new CameraControllerImpl(myContext, mPreviewWidth, mPreviewHeight,
				cameraControllerHelper);
		CameraListener listener = new CameraListener() {
			@Override
			public void readCameraData(String data) {
				((Activity) myContext).finish();
				if (account != null && data != null)
					qrCodeAuthenticationApi.qrAuthenticationProcess(account, data);
			}
		};

		View cameraPreview = cameraManagerController.getCameraPreview(listener);
		// A null preview leaves the frame empty rather than failing.
		if (null != cameraPreview) {
			preview.addView(cameraPreview);
		}
		content.addView(preview, layoutParams);
		setContentView(content, layoutParams);
	}

	@Override
	public void onPause() {
		super.onPause();
		cameraManagerController.releaseCamera();
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// In a normal exit this runs after onPause, so releaseCamera is called twice.
		cameraManagerController.releaseCamera();
	}
}
