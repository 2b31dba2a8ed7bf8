/*
 * Robolectric shadow for android.hardware.Camera that keeps the camera whose preview started last
 * in a static field, so QR tests can push a synthetic frame into that preview's callback.
 * showQrCode renders the text as a QR code at the preview size, packs it into an NV21 buffer and
 * hands it over through sendFrame. createSurface fires the surface callbacks a screen waits for
 * before it starts its preview. addCamera registers a camera and clears any camera left from
 * earlier.
 */
package net.teldalix.did.jobs;

import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.ArrayList;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Keeps the camera whose preview was started last, as Robolectric gives no handle on an opened
 * camera, so a test can hand its preview callback a frame.
 */
@Implements(Camera.class)
public class PreviewCameraShadow extends ShadowCamera {

    /**
     * This field is static because Robolectric makes one shadow per camera while the test helpers
     * are static. It is null until a preview starts, and is cleared again by sendFrame and
     * addCamera.
     */
    private static Camera previewing;

    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void startPreview() {
        super.startPreview();
        // The camera is recorded after super, so the shadow already reports the preview as
        // running.
        previewing = camera;
    }

    /** True while a camera preview runs. */
    static boolean hasPreview() {
        // The null check comes first because after sendFrame or addCamera no camera is kept.
        return previewing != null && Shadow.<ShadowCamera>extract(previewing).isPreviewing();
    }

    /** The size of the running preview's frames. */
    static Camera.Size previewSize() {
        return previewing.getParameters().getPreviewSize();
    }

    /** Hands the frame to the running preview's callback. */
    static void sendFrame(byte[] frame) {
        Camera camera = previewing;
        // The field is cleared before the callback runs, so each frame reaches one preview, and a
        // callback that restarts the preview gets recorded again.
        previewing = null;
        Shadow.<ShadowCamera>extract(camera).invokePreviewCallback(frame);
    }

    /** Hands the running preview an NV21 frame of its size showing the QR code of the text. */
    static void showQrCode(String text) throws WriterException {
        Camera.Size size = previewSize();
        // The code is encoded at the full frame size, so each matrix cell maps to one luma pixel.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        // An NV21 frame holds a full-size Y plane followed by interleaved V/U samples at quarter
        // resolution, so it is width*height*3/2 bytes; for 640x480 that is 460 800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        // 128 is the neutral chroma value, which keeps the image grey; the Y plane is overwritten
        // below.
        Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                // Dark modules get luma 0 and light modules get 255.
                frame[y * size.width + x] = code.get(x, y) ? 0 : (byte) 255;
            }
        }
        sendFrame(frame);
    }

    /** The view's surface appears, as on a device; a screen then starts its camera preview. */
    static void createSurface(SurfaceView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // The callbacks are iterated over a copy in case one of them changes the holder's callback
        // list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
    }

    /** Registers a camera facing that way. */
    static void addCamera(int id, int facing) {
        previewing = null;
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }
}
