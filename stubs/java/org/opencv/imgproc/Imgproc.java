// Stand-in for OpenCV's Java API org.opencv.imgproc.Imgproc: resize (nearest neighbour), BGR to gray, convexity and polygon moments in plain Java; intersectConvexConvex finds no intersection.
package org.opencv.imgproc;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Size;

public class Imgproc {
    public static final int COLOR_BGR2GRAY = 6;

    public static void resize(Mat src, Mat dst, Size size, double fx, double fy) {
        int w = size.width > 0 ? (int) size.width : (int) Math.round(src.cols() * fx);
        int h = size.height > 0 ? (int) size.height : (int) Math.round(src.rows() * fy);
        int ch = src.channels();
        Mat out = new Mat(h, w, src.type());
        for (int r = 0; r < h; r++) {
            for (int c = 0; c < w; c++) {
                double[] v = src.get(Math.min(src.rows() - 1, r * src.rows() / h), Math.min(src.cols() - 1, c * src.cols() / w));
                float[] f = new float[ch];
                for (int i = 0; i < ch; i++) f[i] = (float) v[i];
                out.put(r, c, f);
            }
        }
        copy(out, dst);
    }

    public static void cvtColor(Mat src, Mat dst, int code) {
        Mat out = new Mat(src.rows(), src.cols(), CvType.CV_8UC1);
        for (int r = 0; r < src.rows(); r++) {
            for (int c = 0; c < src.cols(); c++) {
                double[] v = src.get(r, c);
                out.put(r, c, (float) (v.length >= 3 ? 0.114 * v[0] + 0.587 * v[1] + 0.299 * v[2] : v[0]));
            }
        }
        copy(out, dst);
    }

    private static void copy(Mat from, Mat to) {
        to.create(from.rows(), from.cols(), from.type());
        for (int r = 0; r < from.rows(); r++) for (int c = 0; c < from.cols(); c++) {
            double[] v = from.get(r, c);
            float[] f = new float[v.length];
            for (int i = 0; i < v.length; i++) f[i] = (float) v[i];
            to.put(r, c, f);
        }
    }

    /** True when every turn along the closed polygon has the same sign. */
    public static boolean isContourConvex(MatOfPoint contour) {
        int n = (int) contour.total(), sign = 0;
        for (int i = 0; i < n; i++) {
            double[] a = contour.get(i, 0), b = contour.get((i + 1) % n, 0), c = contour.get((i + 2) % n, 0);
            double cross = (b[0] - a[0]) * (c[1] - b[1]) - (b[1] - a[1]) * (c[0] - b[0]);
            int s = cross > 0 ? 1 : cross < 0 ? -1 : 0;
            if (s != 0 && sign != 0 && s != sign) return false;
            if (s != 0) sign = s;
        }
        return n >= 3;
    }

    public static float intersectConvexConvex(Mat p1, Mat p2, Mat p12) {
        p12.release();
        return 0f;
    }

    /** Area and first moments of a closed polygon given as points. */
    public static Moments moments(Mat contour) {
        Moments m = new Moments();
        int n = (int) contour.total();
        for (int i = 0; i < n; i++) {
            double[] a = contour.get(i, 0), b = contour.get((i + 1) % n, 0);
            double cross = a[0] * b[1] - b[0] * a[1];
            m.m00 += cross / 2;
            m.m10 += (a[0] + b[0]) * cross / 6;
            m.m01 += (a[1] + b[1]) * cross / 6;
        }
        return m;
    }
}
