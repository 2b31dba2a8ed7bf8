// Stand-in for Google Mobile Vision's Detector (not available here): finds items in camera
// preview frames and hands them to its Processor.
package com.google.android.gms.vision;

import android.util.SparseArray;

public abstract class Detector<T> {

    private Processor<T> processor;

    public void setProcessor(Processor<T> processor) {
        this.processor = processor;
    }

    /**
     * Finds the items in one NV21 frame.
     */
    protected abstract SparseArray<T> detect(byte[] nv21, int width, int height);

    void receiveFrame(byte[] nv21, int width, int height) {
        // A frame that arrives before setProcessor is silently dropped in this stub; Mobile
        // Vision's Detector throws IllegalStateException instead.
        if (processor != null) {
            processor.receiveDetections(new Detections<>(detect(nv21, width, height)));
        }
    }

    public interface Processor<T> {
        void release();

        void receiveDetections(Detections<T> detections);
    }

    public static class Detections<T> {

        private final SparseArray<T> detectedItems;

        public Detections(SparseArray<T> detectedItems) {
            this.detectedItems = detectedItems;
        }

        public SparseArray<T> getDetectedItems() {
            return detectedItems;
        }
    }
}
