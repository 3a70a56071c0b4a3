// Stand-in for OpenCV's Java API org.opencv.imgproc.Imgproc: resize (nearest neighbour), colour conversions (YUV NV21/NV12/I420 frames to BGR/RGBA/gray, RGBA to BGR, BGR to RGB or gray), convexity and polygon moments in plain Java; intersectConvexConvex finds no intersection.
package org.opencv.imgproc;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint;
import org.opencv.core.Size;

public class Imgproc {
    public static final int COLOR_RGBA2BGR = 3, COLOR_BGR2RGB = 4, COLOR_BGR2GRAY = 6, COLOR_YUV2BGR_NV21 = 93, COLOR_YUV2RGBA_NV12 = 94,
            COLOR_YUV2RGBA_NV21 = 96, COLOR_YUV2RGBA_I420 = 104, COLOR_YUV2GRAY_420 = 106, COLOR_YUV2GRAY_NV21 = 106;

    public static void resize(Mat src, Mat dst, Size size) {
        resize(src, dst, size, 0, 0);
    }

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

    public static void cvtColor(Mat src, Mat dst, int code, int dstCn) {
        cvtColor(src, dst, code);
    }

    public static void cvtColor(Mat src, Mat dst, int code) {
        int h = src.rows(), w = src.cols(), n = h * w, ch = src.channels();
        byte[] in = new byte[n * ch];
        src.get(0, 0, in);
        if (code == COLOR_YUV2GRAY_420) {
            Mat gray = new Mat(h * 2 / 3, w, CvType.CV_8UC1);
            gray.put(0, 0, in);
            copy(gray, dst);
            return;
        }
        if (code == COLOR_YUV2BGR_NV21 || code == COLOR_YUV2RGBA_NV21 || code == COLOR_YUV2RGBA_I420) {
            copy(yuv(in, w, h * 2 / 3, code), dst);
            return;
        }
        if (code == COLOR_RGBA2BGR || code == COLOR_BGR2RGB) {
            Mat out = new Mat(h, w, CvType.CV_8UC3);
            byte[] o = new byte[n * 3];
            for (int i = 0; i < n; i++) {
                // both swap the first and third channel; RGBA2BGR also drops alpha
                o[i * 3] = in[i * ch + 2];
                o[i * 3 + 1] = in[i * ch + 1];
                o[i * 3 + 2] = in[i * ch];
            }
            out.put(0, 0, o);
            copy(out, dst);
            return;
        }
        Mat out = new Mat(src.rows(), src.cols(), CvType.CV_8UC1);
        for (int r = 0; r < src.rows(); r++) {
            for (int c = 0; c < src.cols(); c++) {
                double[] v = src.get(r, c);
                out.put(r, c, (float) (v.length >= 3 ? 0.114 * v[0] + 0.587 * v[1] + 0.299 * v[2] : v[0]));
            }
        }
        copy(out, dst);
    }

    /** Y plane of h x w, then U and V at half resolution, as one buffer: Y followed by V/U pairs (NV21), U/V pairs (NV12) or the U and V planes (I420). */
    private static Mat yuv(byte[] in, int w, int h, int code) {
        boolean rgba = code != COLOR_YUV2BGR_NV21;
        int ch = rgba ? 4 : 3, n = w * h;
        byte[] o = new byte[n * ch];
        for (int r = 0; r < h; r++) for (int c = 0; c < w; c++) {
            int y = in[r * w + c] & 0xff, u, v;
            if (code == COLOR_YUV2RGBA_I420) {
                int k = n + (r / 2) * (w / 2) + c / 2;
                u = in[k] & 0xff;
                v = in[k + n / 4] & 0xff;
            } else {
                int k = n + (r / 2) * w + (c / 2) * 2;
                boolean nv12 = code == COLOR_YUV2RGBA_NV12;
                u = in[nv12 ? k : k + 1] & 0xff;
                v = in[nv12 ? k + 1 : k] & 0xff;
            }
            int red = clamp(y + 1.402 * (v - 128)), g = clamp(y - 0.344 * (u - 128) - 0.714 * (v - 128)), b = clamp(y + 1.772 * (u - 128));
            int i = (r * w + c) * ch;
            o[i] = (byte) (rgba ? red : b);
            o[i + 1] = (byte) g;
            o[i + 2] = (byte) (rgba ? b : red);
            if (rgba) o[i + 3] = (byte) 255;
        }
        Mat out = new Mat(h, w, rgba ? CvType.CV_8UC4 : CvType.CV_8UC3);
        out.put(0, 0, o);
        return out;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    /** The Y plane and the half-size two-channel chroma plane of an NV12 or NV21 frame, to RGBA. */
    public static void cvtColorTwoPlane(Mat y, Mat uv, Mat dst, int code) {
        int n = y.rows() * y.cols();
        byte[] in = new byte[n + (int) uv.total() * 2];
        y.get(0, 0, in);
        byte[] c = new byte[(int) uv.total() * 2];
        uv.get(0, 0, c);
        System.arraycopy(c, 0, in, n, c.length);
        copy(yuv(in, y.cols(), y.rows(), code), dst);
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
