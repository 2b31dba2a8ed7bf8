package net.teldalix.did.common.camera;

/**
 * Receives the display value of the first barcode seen in a frame.
 */
public interface CameraListener {
    /**
     * Processes the given data from camera
     *
     * @param data Data to process
     */
    void readCameraData(String data);
}
