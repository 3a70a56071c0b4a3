// Stand-in for OpenCV's Java API org.opencv.core.Core (perspectiveTransform of 2-channel points by a 3x3 matrix; rotate and flip of images).
package org.opencv.core;

public class Core {
    public static final int ROTATE_90_CLOCKWISE = 0, ROTATE_180 = 1, ROTATE_90_COUNTERCLOCKWISE = 2;

    /** Turns the image by 90 degrees clockwise, 180, or 90 counter-clockwise (rotateCode as above). */
    public static void rotate(Mat src, Mat dst, int rotateCode) {
        int h = src.rows, w = src.cols, ch = src.channels();
        boolean quarter = rotateCode != ROTATE_180;
        double[] out = new double[src.data.length];
        for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) {
            int to = rotateCode == ROTATE_90_CLOCKWISE ? c * h + (h - 1 - r)
                    : rotateCode == ROTATE_180 ? (h - 1 - r) * w + (w - 1 - c) : (w - 1 - c) * h + r;
            System.arraycopy(src.data, (r * w + c) * ch, out, to * ch, ch);
        }
        int type = src.type;
        dst.create(quarter ? w : h, quarter ? h : w, type);
        dst.data = out;
    }

    /** Mirrors the image: flipCode 0 upside down, above 0 left to right, below 0 both. */
    public static void flip(Mat src, Mat dst, int flipCode) {
        int h = src.rows, w = src.cols, ch = src.channels();
        double[] out = new double[src.data.length];
        for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) {
            int tr = flipCode <= 0 ? h - 1 - r : r, tc = flipCode != 0 ? w - 1 - c : c;
            System.arraycopy(src.data, (r * w + c) * ch, out, (tr * w + tc) * ch, ch);
        }
        int type = src.type;
        dst.create(h, w, type);
        dst.data = out;
    }

    public static void perspectiveTransform(Mat src, Mat dst, Mat m) {
        dst.create(src.rows, src.cols, src.type);
        double[] h = m.data;
        for (int i = 0; i < src.total(); i++) {
            double x = src.data[i * 2], y = src.data[i * 2 + 1], w = h[6] * x + h[7] * y + h[8];
            dst.data[i * 2] = (h[0] * x + h[1] * y + h[2]) / w;
            dst.data[i * 2 + 1] = (h[3] * x + h[4] * y + h[5]) / w;
        }
    }
}
