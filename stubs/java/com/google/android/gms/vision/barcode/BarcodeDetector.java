// Stand-in for Google Mobile Vision's BarcodeDetector (not available here): decodes a QR code
// from the luminance plane of an NV21 frame with ZXing.
package com.google.android.gms.vision.barcode;

import android.content.Context;
import android.util.SparseArray;

import com.google.android.gms.vision.Detector;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class BarcodeDetector extends Detector<Barcode> {

    /**
     * ZXing's finder patterns miss a few dense codes that a camera reads; a frame that shows the
     * code alone on a plain background is then read from the code's corners.
     */
    private static final List<Map<DecodeHintType, ?>> HINTS = Arrays.<Map<DecodeHintType, ?>>asList(null,
            Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE));

    private final QRCodeReader reader = new QRCodeReader();

    private BarcodeDetector() {
    }

    @Override
    protected SparseArray<Barcode> detect(byte[] nv21, int width, int height) {
        // Only QR codes, and at most one per frame under key 0; Mobile Vision's BarcodeDetector
        // reads many formats and returns every code in the frame.
        SparseArray<Barcode> barcodes = new SparseArray<>();
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(nv21, width, height, 0, 0, width, height, false);
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
        for (Map<DecodeHintType, ?> hints : HINTS) {
            try {
                Barcode barcode = new Barcode();
                barcode.displayValue = reader.decode(bitmap, hints).getText();
                barcodes.append(0, barcode);
                break;
            } catch (ReaderException e) {
                // No QR code read this way in this frame.
            } finally {
                reader.reset();
            }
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
