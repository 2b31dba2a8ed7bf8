package net.teldalix.did.jobs;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Keeps the camera whose preview was started last, as Robolectric gives no handle on an opened
 * camera, so a test can hand its preview callback a frame.
 */
@Implements(Camera.class)
public class PreviewCameraShadow extends ShadowCamera {

    private static Camera previewing;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        previewing = camera;
    }

    /** True while a camera preview runs. */
    static boolean hasPreview() {
        return previewing != null && Shadow.<ShadowCamera>extract(previewing).isPreviewing();
    }

    /** The size of the running preview's frames. */
    static Camera.Size previewSize() {
        return previewing.getParameters().getPreviewSize();
    }

    /** Hands the frame to the running preview's callback. */
    static void sendFrame(byte[] frame) {
        Camera camera = previewing;
        previewing = null;
        Shadow.<ShadowCamera>extract(camera).invokePreviewCallback(frame);
    }

    /** Registers a camera facing that way. */
    static void addCamera(int id, int facing) {
        previewing = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }
}
