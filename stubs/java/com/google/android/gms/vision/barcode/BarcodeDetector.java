// Stand-in for Google Mobile Vision's BarcodeDetector (not available here): decodes a QR code
// from the luminance plane of an NV21 frame with ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

public class BarcodeDetector extends Detector<Barcode> {

    private final QRCodeReader reader = new QRCodeReader();

    private BarcodeDetector() {
    }

    @Override
    protected SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        SparseArray<Barcode> barcodes = new SparseArray<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        try {
            Barcode barcode = new Barcode();
            barcode.displayValue = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            barcodes.append(0, barcode);
        } catch (ReaderException e) {
            // No readable QR code in this frame.
        } finally {
            reader.reset();
        }
        return barcodes;
    }

    public static class Builder {

        public Builder(Context context) {
        }

        public BarcodeDetector build() {
            return new BarcodeDetector();
        }
    }
}
