/*
 * Produces a barcode-scanning preview view on demand and lets the caller stop the camera behind
 * it. getCameraPreview checks the camera permission on API 23 and above, then uses
 * CameraControllerHelper to build the detector, processor, camera source and surface callback,
 * keeping the source in a field that releaseCamera later stops.
 */
package net.teldalix.did.common.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraAccessException;
import android.os.Build;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;

import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.barcode.BarcodeDetector;

public class CameraControllerImpl implements CameraController {
    private final CameraControllerHelper helper;
    /**
     * Set only by getCameraPreview and replaced on each call, so releaseCamera stops only the most
     * recent source; null until the first call that passes the permission check.
     */
    private CameraSource mCameraSource;
    private final Context context;
    private final int width, height;

    public CameraControllerImpl(Context context, int width, int height, CameraControllerHelper helper) {
        this.context = context;
        this.height = height;
        this.width = width;
        this.helper = helper;
    }

    @Override
    public View getCameraPreview(final CameraListener cameraListener) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                checkCameraPermission();
            }catch (Exception e){
                Log.d("",e.getMessage());
                // A denied permission yields a null view instead of an exception, so callers must
                // handle null.
                return  null;
            }
        }
        BarcodeDetector barcodeDetector = new BarcodeDetector.Builder(context).build();

        barcodeDetector.setProcessor(helper.getBarcodeProcessor(cameraListener));
        mCameraSource = helper.getCameraSource(context, width, height, barcodeDetector);

        SurfaceView currentView = new SurfaceView(context);
        // The camera is not started here; it starts only once the surface is created and stops
        // when the surface is destroyed.
        currentView.getHolder().addCallback(helper.getSurfaceHolderCallback(mCameraSource, currentView.getHolder()));
        return currentView;
    }

    @Override
    public void releaseCamera() {
        if (mCameraSource != null) {
            mCameraSource.stop();
        }
    }

    private void checkCameraPermission() throws CameraAccessException {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && cameraPermissionIsDenied()) {
            throw new CameraAccessException(CameraAccessException.CAMERA_ERROR, "Permission denied for camera access");
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean cameraPermissionIsDenied() {
        return context.checkSelfPermission(android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
    }
}
