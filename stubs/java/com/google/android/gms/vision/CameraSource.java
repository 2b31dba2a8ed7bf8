// Stand-in for Google Mobile Vision's CameraSource (not available here): runs the preview of an
// android.hardware.Camera and hands each preview frame to the detector.
package com.google.android.gms.vision;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

@SuppressWarnings("deprecation")
public class CameraSource {

    public static final int CAMERA_FACING_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;

    private final Detector<?> detector;
    private int facing = CAMERA_FACING_BACK;
    private int requestedWidth;
    private int requestedHeight;
    private float requestedFps;
    private boolean autoFocusEnabled;
    private Camera camera;

    private CameraSource(Detector<?> detector) {
        this.detector = detector;
    }

    public synchronized CameraSource start(SurfaceHolder holder) throws IOException {
        if (camera != null) {
            return this;
        }
        int id = findCamera();
        if (id < 0) {
            throw new IOException("Could not find requested camera.");
        }
        camera = Camera.open(id);
        Camera.Parameters parameters = camera.getParameters();
        Camera.Size size = closestPreviewSize(parameters);
        parameters.setPreviewSize(size.width, size.height);
        int[] fpsRange = closestFpsRange(parameters);
        parameters.setPreviewFpsRange(fpsRange[0], fpsRange[1]);
        if (autoFocusEnabled && parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        final int width = size.width;
        final int height = size.height;
        camera.setPreviewDisplay(holder);
        camera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                // Here each frame is detected on the camera's callback thread, one after another.
                // Mobile Vision's CameraSource hands frames to its own processing thread and drops
                // those that arrive while one is still being detected.
                detector.receiveFrame(data, width, height);
            }
        });
        camera.startPreview();
        return this;
    }

    public synchronized void stop() {
        if (camera != null) {
            camera.stopPreview();
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private int findCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    private Camera.Size closestPreviewSize(Camera.Parameters parameters) {
        Camera.Size best = null;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            if (best == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight)
                    < Math.abs(best.width - requestedWidth) + Math.abs(best.height - requestedHeight)) {
                best = size;
            }
        }
        return best;
    }

    private int[] closestFpsRange(Camera.Parameters parameters) {
        int fps = (int) (requestedFps * 1000);
        int[] best = null;
        for (int[] range : parameters.getSupportedPreviewFpsRange()) {
            if (best == null || Math.abs(range[0] - fps) + Math.abs(range[1] - fps)
                    < Math.abs(best[0] - fps) + Math.abs(best[1] - fps)) {
                best = range;
            }
        }
        return best;
    }

    public static class Builder {

        private final CameraSource cameraSource;

        public Builder(Context context, Detector<?> detector) {
            cameraSource = new CameraSource(detector);
        }

        public Builder setFacing(int facing) {
            cameraSource.facing = facing;
            return this;
        }

        public Builder setRequestedPreviewSize(int width, int height) {
            cameraSource.requestedWidth = width;
            cameraSource.requestedHeight = height;
            return this;
        }

        public Builder setRequestedFps(float fps) {
            cameraSource.requestedFps = fps;
            return this;
        }

        public Builder setAutoFocusEnabled(boolean enabled) {
            cameraSource.autoFocusEnabled = enabled;
            return this;
        }

        public CameraSource build() {
            return cameraSource;
        }
    }
}
