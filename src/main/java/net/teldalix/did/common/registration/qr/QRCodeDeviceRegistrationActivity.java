/*
 * Opens a full-screen camera preview to scan a registration QR code, then sends the result to the
 * registration provider. onCreate first measures the screen and builds the layout containers, then
 * adds the camera preview and sets the content view. When a code is read, the activity finishes,
 * parses the text, and either opens the terms-and-conditions screen or starts registration. The
 * scanned text is used as the full server address, or it is appended to a server address already
 * saved in persistence.
 */
package net.teldalix.did.common.registration.qr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.cyxtera.did.sdk.data.local.persistence.api.Persistence;
import com.cyxtera.did.sdk.data.local.persistence.api.PersistenceFactory;

import net.teldalix.did.DetectID;
import net.teldalix.did.common.camera.CameraController;
import net.teldalix.did.common.camera.CameraControllerHelper;
import net.teldalix.did.common.camera.CameraControllerImpl;
import net.teldalix.did.common.camera.CameraListener;
import net.teldalix.did.qr_auth.task.RegistrationProvider;

public class QRCodeDeviceRegistrationActivity extends Activity {

    Context myContext;
    FrameLayout preview;
    LinearLayout content;
    CameraController cameraController;
    RegistrationProvider registrationProvider;
    Persistence persistence;
    QRCodeDeviceRegistrationActivityHelper helper;
    CameraControllerHelper cameraControllerHelper;
    int width;
    int height;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myContext = this;
        registrationProvider = DetectID.sdk(myContext.getApplicationContext()).QR_API.getRegistrationController();
        persistence = PersistenceFactory.getNewPersistenceInstance(getApplicationContext());
        helper = new QRCodeDeviceRegistrationActivityHelper();
        cameraControllerHelper = new CameraControllerHelper();
        // Must run first, because getDisplayMetrics creates the content and preview views that
        // addPreview and setLayoutParams then use.
        setViewSize();
        addPreview();
        setLayoutParams();
    }

    private void addPreview() {
        cameraController = new CameraControllerImpl(myContext, width, height, cameraControllerHelper);
        // If no preview view is returned, the layout is still set but shows no camera.
        View cameraPreview = cameraController.getCameraPreview(getCameraListener());
        if (cameraPreview != null)
            preview.addView(cameraPreview);
    }

    private void setViewSize() {
        DisplayMetrics displaymetrics = getDisplayMetrics();
        width = displaymetrics.widthPixels;
        height = displaymetrics.heightPixels;
    }

    private void setLayoutParams() {
        TableLayout.LayoutParams cameraPreviewLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        content.addView(preview, cameraPreviewLayout);
        setContentView(content, cameraPreviewLayout);
    }

    @NonNull
    private DisplayMetrics getDisplayMetrics() {
        content = new LinearLayout(myContext);
        content.setOrientation(LinearLayout.VERTICAL);
        preview = new FrameLayout(myContext);
        final DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @NonNull
    CameraListener getCameraListener() {
        return new CameraListener() {
            // The activity finishes before the data is handled; empty or null scan text is
            // reported as a registration error.
            public void readCameraData(String stringData) {
                ((Activity) myContext).finish();
                if (TextUtils.isEmpty(stringData)) {
                    registrationProvider.onRegistrationError();
                    return;
                }
                processRegistrationData(stringData);
            }
        };
    }

    void processRegistrationData(String stringData) {
        // The parsed result is checked with isEmpty, so a scan that cannot be parsed leads to an
        // error and not to a registration attempt.
        QRCodeRegistrationContent registrationContent = registrationProvider.jsonToLicenseRegistration(stringData);
        if (registrationContent.isEmpty()) {
            registrationProvider.onRegistrationError();
            return;
        }

        String data = registrationContent.u;
        // Type 1 requires accepting the terms and conditions first
        if (registrationContent.l == 1) {
            registerWithTermsAndConditions(data);
        } else {
            registerDevice(data);
        }
    }

    void registerWithTermsAndConditions(String data) {
        Intent intent = helper.getTermsAndConditionsIntent(myContext, data);
        myContext.startActivity(intent);
    }

    void registerDevice(String data) {
        // Surrounding whitespace is trimmed from the scanned data, so a trailing newline in the QR
        // text does not count toward the checks below.
        String code = data.trim();
        String serverUrlFromPersistence = persistence.get("server_did", "");

        // When regIDValidation returns false, this method does nothing at all and reports no
        // error.
        if (registrationProvider.regIDValidation()) {
            // Text that contains "mobileServices" is taken as a complete address only when no
            // server address has been saved yet; if one is saved, the same text falls through to
            // the error branch.
            if (dataIsTheServerUrlAndCode(code) && serverUrlWasNotSetInTheInitMethod(serverUrlFromPersistence)) {
                registrationProvider.registerDeviceTask(code, 1);
            } else if (dataIsAnActivationCode(code) && serverUrlIsValid(serverUrlFromPersistence)) {
                // A plain code such as "ABC123" is appended directly to the saved address, so that
                // address must already end in whatever separator the code needs.
                registrationProvider.registerDeviceTask(serverUrlFromPersistence + code, 1);
            } else {
                registrationProvider.onRegistrationError();
            }
        }
    }

    private boolean serverUrlWasNotSetInTheInitMethod(String serverUrlFromPersistence) {
        return TextUtils.isEmpty(serverUrlFromPersistence);
    }

    private boolean dataIsTheServerUrlAndCode(String code) {
        return code.contains("mobileServices");
    }

    private boolean serverUrlIsValid(String serverUrlFromPersistence) {
        return serverUrlFromPersistence.contains("mobileServices");
    }

    private boolean dataIsAnActivationCode(String code) {
        return !TextUtils.isEmpty(code) && !code.contains("mobileServices");
    }

    /**
     * The camera is released and the activity finishes whenever it leaves the foreground, so
     * scanning never resumes after a pause.
     */
    public void onPause() {
        super.onPause();
        cameraController.releaseCamera();
        finish();
    }

    public void onDestroy() {
        super.onDestroy();
        // Releases the camera again, which also covers a destroy that happens without a prior
        // pause.
        cameraController.releaseCamera();
    }
}
