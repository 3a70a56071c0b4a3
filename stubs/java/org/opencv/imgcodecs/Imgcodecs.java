// Stand-in for OpenCV's Java API org.opencv.imgcodecs.Imgcodecs: reads a JPEG/PNG file into a BGR (or, unchanged, BGRA when it has alpha) Mat; an unreadable file gives an empty Mat.
package org.opencv.imgcodecs;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

public class Imgcodecs {
    public static final int IMREAD_UNCHANGED = -1, IMREAD_COLOR = 1;

    public static Mat imread(String filename, int flags) {
        Mat mat = new Mat();
        try {
            BufferedImage img = ImageIO.read(new File(filename));
            if (img == null) return mat;
            boolean alpha = flags == IMREAD_UNCHANGED && img.getColorModel().hasAlpha();
            int w = img.getWidth(), h = img.getHeight(), ch = alpha ? 4 : 3;
            byte[] out = new byte[w * h * ch];
            for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) {
                int argb = img.getRGB(c, r), i = (r * w + c) * ch;
                out[i] = (byte) argb;
                out[i + 1] = (byte) (argb >> 8);
                out[i + 2] = (byte) (argb >> 16);
                if (alpha) out[i + 3] = (byte) (argb >>> 24);
            }
            mat.create(h, w, alpha ? CvType.CV_8UC4 : CvType.CV_8UC3);
            mat.put(0, 0, out);
        } catch (Exception e) {
            mat.release();
        }
        return mat;
    }
}
