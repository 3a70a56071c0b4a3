// Stand-in for OpenCV's Java API org.opencv.core.Core (perspectiveTransform of 2-channel points by a 3x3 matrix).
package org.opencv.core;

public class Core {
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
