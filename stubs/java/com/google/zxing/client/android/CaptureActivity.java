// Stand-in for the zxing Android client's capture screen (com.google.zxing.client.android): no
// build of it is served. There is no camera here: camera frames are handed in with decodeFrame
// (by a test, for example), decoded with zxing core, and a QR code found in them goes to the
// subclass's actionHandle.
package com.google.zxing.client.android;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * Shows the app's "capture" layout and decodes the QR codes of camera frames.
 */
public abstract class CaptureActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResources().getIdentifier("capture", "layout", getPackageName()));
    }

    /**
     * Decodes one camera frame; a QR code found in it goes to actionHandle.
     *
     * @return true when a QR code was found
     */
    public boolean decodeFrame(Bitmap frame) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap image = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Result result;
        try {
            result = new QRCodeReader().decode(image);
        } catch (ReaderException e) {
            return false;
        }
        actionHandle(result, frame);
        return true;
    }

    /**
     * Receives a decoded QR code and the frame it was found in.
     */
    public abstract void actionHandle(Result rawResult, Bitmap barcode);
}
