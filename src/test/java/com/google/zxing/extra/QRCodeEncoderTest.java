package com.google.zxing.extra;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The graphic-code control's QR code: what is encoded reads back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QRCodeEncoderTest {
    @Test
    public void qrCodeEncodesAndDecodes() throws Exception {
        Bitmap bitmap = QRCodeEncoder.syncEncodeQRCode("LOGIN:abc-123", 300, 300);
        int[] pixels = new int[300 * 300];
        bitmap.getPixels(pixels, 0, 300, 0, 0, 300, 300);
        String text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(300, 300, pixels)))).getText();
        assertEquals("LOGIN:abc-123", text);
    }
}
