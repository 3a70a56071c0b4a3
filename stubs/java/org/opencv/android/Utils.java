// Stand-in for OpenCV's Android helper org.opencv.android.Utils: copies an 8-bit gray, RGB or RGBA Mat into a Bitmap of the same size.
package org.opencv.android;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.opencv.core.Mat;

public class Utils {
    public static void matToBitmap(Mat mat, Bitmap bmp) {
        int w = mat.cols(), h = mat.rows(), ch = mat.channels();
        if (bmp.getWidth() != w || bmp.getHeight() != h) throw new IllegalArgumentException("Mat and Bitmap sizes differ");
        byte[] in = new byte[w * h * ch];
        mat.get(0, 0, in);
        int[] px = new int[w * h];
        for (int i = 0; i < px.length; i++) {
            int r = in[i * ch] & 0xff, g = ch >= 3 ? in[i * ch + 1] & 0xff : r, b = ch >= 3 ? in[i * ch + 2] & 0xff : r;
            px[i] = Color.argb(ch == 4 ? in[i * ch + 3] & 0xff : 255, r, g, b);
        }
        bmp.setPixels(px, 0, w, 0, 0, w, h);
    }
}
