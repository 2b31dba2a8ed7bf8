/*
 * Contract for building a camera preview that reports scanned data to a listener, and for
 * releasing the camera behind it.
 */
package net.teldalix.did.common.camera;

import android.view.View;

public interface CameraController {
    View getCameraPreview(CameraListener cameraListener);
    void releaseCamera();
}
