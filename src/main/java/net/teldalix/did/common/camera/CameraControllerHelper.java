/*
 * Builds the pieces a barcode-scanning preview needs: a detector processor that forwards decoded
 * text to a CameraListener, a back-facing CameraSource wired to a BarcodeDetector, and a
 * SurfaceHolder callback that ties the source's start and stop to the preview surface's lifetime.
 * The helper keeps no state; CameraControllerImpl calls these in order and wires the results
 * together.
 */
package net.teldalix.did.common.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.SparseArray;
import android.view.SurfaceHolder;

import net.teldalix.did.utils.LogMessagePriority;
import net.teldalix.did.utils.LogUtils;
import com.google.android.gms.vision.CameraSource;
import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.barcode.Barcode;
import com.google.android.gms.vision.barcode.BarcodeDetector;

import java.io.IOException;

public class CameraControllerHelper {

    @NonNull
    Detector.Processor<Barcode> getBarcodeProcessor(final CameraListener cameraListener) {
        return new Detector.Processor<Barcode>() {
            @Override
            public void release() {

            }

            @Override
            public void receiveDetections(Detector.Detections<Barcode> detections) {
                final SparseArray<Barcode> barcodes = detections.getDetectedItems();
                // Frames with no barcode are skipped, so the listener only hears about non-empty
                // detections; when several barcodes are seen in one frame, only the one at index 0
                // is passed on.
                if (barcodes.size() != 0) {
                    cameraListener.readCameraData(barcodes.valueAt(0).displayValue);
                }
            }
        };
    }

    @NonNull
    @SuppressLint("MissingPermission")
    SurfaceHolder.Callback getSurfaceHolderCallback(final CameraSource mCameraSource,
                                                    final SurfaceHolder holder) {
        return new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                try {
                    // Starts with the holder handed to this callback, not the factory's holder
                    // argument; an IOException leaves the camera stopped and is only logged at low
                    // priority.
                    mCameraSource.start(holder);
                } catch (IOException e) {
                    LogUtils.logWarningWithPriority(getClass().getCanonicalName(), "getSurfaceHolderCallback",
                            e.getMessage(), LogMessagePriority.NOT_IMPORTANT_NOT_URGENT);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {}

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Pairs with the start above, so the camera does not keep running after the
                // preview surface goes away.
                mCameraSource.stop();
            }
        };
    }

    CameraSource getCameraSource(Context context, int width, int height, BarcodeDetector barcodeDetector) {
        // Back camera, 15 fps and autofocus; width and height are only a requested preview size.
        return new CameraSource.Builder(context, barcodeDetector)
                .setFacing(CameraSource.CAMERA_FACING_BACK)
                .setRequestedPreviewSize(width, height)
                .setRequestedFps(15.0F)
                .setAutoFocusEnabled(true)
                .build();
    }
}
