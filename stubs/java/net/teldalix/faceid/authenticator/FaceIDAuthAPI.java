// Stands in for the face-capture engine: start() takes one preview frame from the front camera and
// reports one FaceTemplate made from it. No liveness gestures are asked for. Callbacks come on the main thread.
package net.teldalix.faceid.authenticator;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

import net.teldalix.faceid.authenticator.model.FaceIDAuthError;
import net.teldalix.faceid.authenticator.model.FaceStructure;
import net.teldalix.faceid.authenticator.model.FaceTemplate;
import net.teldalix.liveness.model.Gesture;
import net.teldalix.liveness.model.LivenessConfigProperties;

public abstract class FaceIDAuthAPI {

    private static final long FRAME_TIMEOUT_MS = 5000;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FaceIDAuthAPI(Context context, LivenessConfigProperties livenessConfigProperties) {
        this.context = context;
    }

    public abstract void onSuccess(FaceStructure faceStructure);

    public abstract void onTimeout(Gesture gesture);

    public abstract void onError(FaceIDAuthError faceIDAuthError);

    public abstract void onExit();

    public void start() {
        if (context.checkPermission(Manifest.permission.CAMERA, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            reportError(FaceIDAuthError.ErrorType.PERMISSION_DENY);
            return;
        }
        final Camera camera = openFrontCamera();
        if (camera == null) {
            reportError(FaceIDAuthError.ErrorType.FACE_NOT_FOUND);
            return;
        }
        // The first of frame and timeout wins; the other is ignored.
        final AtomicBoolean done = new AtomicBoolean(false);
        final Runnable timeout = new Runnable() {
            @Override
            public void run() {
                if (done.compareAndSet(false, true)) {
                    camera.release();
                    onError(new FaceIDAuthError(FaceIDAuthError.ErrorType.FACE_NOT_FOUND));
                }
            }
        };
        camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera frameCamera) {
                if (done.compareAndSet(false, true)) {
                    mainHandler.removeCallbacks(timeout);
                    camera.release();
                    final FaceStructure faceStructure = new FaceStructure(Collections.singletonList(new FaceTemplate(sha256Hex(data))));
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onSuccess(faceStructure);
                        }
                    });
                }
            }
        });
        mainHandler.postDelayed(timeout, FRAME_TIMEOUT_MS);
        try {
            // Preview needs a target surface to deliver frames.
            camera.setPreviewTexture(new SurfaceTexture(0));
            camera.startPreview();
        } catch (IOException e) {
            // No frame will come, so the timeout reports FACE_NOT_FOUND.
        }
    }

    private Camera openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    return Camera.open(id);
                } catch (RuntimeException e) {
                    return null;
                }
            }
        }
        return null;
    }

    private void reportError(final FaceIDAuthError.ErrorType errorType) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onError(new FaceIDAuthError(errorType));
            }
        });
    }

    private static String sha256Hex(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
