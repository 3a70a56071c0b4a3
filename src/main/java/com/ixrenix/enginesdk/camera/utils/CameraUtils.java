/*
 * Converts camera2 YUV frames into OpenCV Mats and picks output sizes. imageToRgbaMat reads the Y,
 * U and V planes, handling both interleaved and planar chroma, and returns an RGBA Mat. Its
 * three-argument overload then rotates that result with getCvRotation and mirrors front-lens
 * frames. chooseOptimalSize uses CompareSizesByArea to break aspect-ratio ties, and submatMat
 * scales and crops a Mat to a target size. The static initializer fills the orientation tables
 * once.
 */
package com.ixrenix.enginesdk.camera.utils;

import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.util.Size;
import android.util.SparseIntArray;

import com.ixrenix.enginesdk.utils.DateUtil;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CameraUtils {

    public static String getFileName() {
        return DateUtil.getYMDHMS();
    }

    /**
     * Orders sizes by pixel count, so chooseOptimalSize can return the largest of several sizes
     * whose aspect ratios differ equally from the request.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Returns an exact width and height match if there is one; otherwise it returns the size
     * closest in aspect ratio, taking the largest area on ties. For a 1920x1080 request, 1280x720
     * and 1600x900 both differ by 0, so 1600x900 is returned. The result is null when outputSizes
     * is empty or every size is taller.
     */
    public static Size chooseOptimalSize(Size[] outputSizes, int height, int width) {
        List<Size> choice = new ArrayList<>();

        Size optimalSize = null;
        // Only sizes that are not taller than the requested height are considered
        float ratio = (float) width / height;
        float minERatio = 0;
        for (Size size : outputSizes) {
            if (size.getHeight() > height) continue;

            //完全匹配
            if (size.getHeight() == height && size.getWidth() == width)
                return size;

            float sizeRatio = Math.abs((float) size.getWidth() / size.getHeight() - ratio);

            if (optimalSize == null || sizeRatio <= minERatio) {
                // 初始化选择 or 得到一个更小的差异值 or 有一个相同的差异值
                if (optimalSize != null && sizeRatio == minERatio) {
                    choice.add(size);
                    continue;
                }

                // a strictly smaller difference makes the earlier ties obsolete
                choice.clear();
                optimalSize = size;
                minERatio = sizeRatio;
                continue;
            }
        }
        // choice is non-empty only when its sizes tie with the final optimalSize, because every
        // strictly better size clears it.
        if (choice.size() > 0) {
            // the current best size ties with the collected ones as well
            choice.add(optimalSize);
            return Collections.max(choice, new CompareSizesByArea());
        }

        return optimalSize;
    }

    /**
     * Gray needs only the first plane, which holds luminance. Passing its row stride lets the Mat
     * step over the padding at the end of each row.
     */
    public static Mat imageToGrayMat(Image image) {
        Image.Plane[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();

        ByteBuffer buffer = planes[0].getBuffer();
        int rowStride = planes[0].getRowStride();
        Mat yuv = new Mat(height, width, CvType.CV_8UC1, buffer, rowStride);

        return yuv;
    }

    public static Mat imageToRgbaMat(Image image) {
        Mat rgba = new Mat();
        Image.Plane[] planes = image.getPlanes();
        int width = image.getWidth();
        int height = image.getHeight();
        ByteBuffer buffer;



        // A U pixel stride of 2 means U and V share one interleaved block.
        if (planes[1].getPixelStride() == 2) {
            //Android中的设备YUV格式主要包含为YUV420P、YUV420SP两大类
//            如果U的Pixel Stride > 1，说明UV两个Plane的Pixels交织存储，和NV12、NV21正好符合，只是UV正好颠倒而已。
            buffer = planes[0].getBuffer();
            int y_rs = planes[0].getRowStride();

            ByteBuffer buf_u = planes[1].getBuffer();
            int u_rs = planes[1].getRowStride();

            ByteBuffer buf_v = planes[2].getBuffer();
            int v_rs = planes[2].getRowStride();

            Mat Y = new Mat(height, width, CvType.CV_8UC1, buffer, y_rs);
            Mat UV = new Mat(height / 2, width / 2, CvType.CV_8UC2, buf_u, u_rs);
            Mat VU = new Mat(height / 2, width / 2, CvType.CV_8UC2, buf_v, v_rs);

            // The plane that starts at the lower address begins the interleaved pairs, so U first
            // is NV12 and V first is NV21.
            if (VU.dataAddr() - UV.dataAddr() > 0) {
                Imgproc.cvtColorTwoPlane(Y, UV, rgba, Imgproc.COLOR_YUV2RGBA_NV12);
            } else {
                Imgproc.cvtColorTwoPlane(Y, VU, rgba, Imgproc.COLOR_YUV2RGBA_NV21);
            }
        }else {
            // Planar chroma is copied into one I420 array: full Y, then quarter-size U, then V.
            // For 640x480 that is 307200 + 76800 + 76800 = 460800 bytes.
            int ySize = width * height;
            int uvSize = width * height / 4;
            int halfHeight = height / 2;

            byte[] yuv = new byte[width * (height + height / 2)];

            ByteBuffer yBuffer = planes[0].getBuffer(); // Y
            ByteBuffer uBuffer = planes[1].getBuffer(); // U
            ByteBuffer vBuffer = planes[2].getBuffer(); // V

            int rowStride = planes[0].getRowStride();
            int pos = 0;
            if (rowStride == width) { // likely
                yBuffer.get(yuv, 0, ySize); // Y
                pos += ySize;
            } else {
                // skip the row padding, except after the last row
                int rowPadding = rowStride - width;
                for (int row = 0; row < height; row++) {
                    yBuffer.get(yuv, pos, width);
                    pos += width;
                    // The buffer may end right after the last row's pixels, so moving past that
                    // row's padding would exceed the limit and throw.
                    if (row < height - 1) {
                        ((Buffer) yBuffer).position(yBuffer.position() + rowPadding);
                    }
                }
            }

            rowStride = planes[1].getRowStride();
            int halfWidth = width / 2;
            // V is also read with the U plane's row stride.
            int uvPadding = rowStride - halfWidth;

            if (rowStride == width / 2) { // likely
                uBuffer.get(yuv, pos, uvSize); // U
                vBuffer.get(yuv, pos + uvSize, uvSize); // V
            } else {
                for (int row = 0; row < halfHeight; row++) {
                    uBuffer.get(yuv, pos, halfWidth); // U
                    pos += halfWidth;
                    if (row < halfHeight - 1) {
                        ((Buffer) uBuffer).position(uBuffer.position() + uvPadding);
                    }
                }
                for (int row = 0; row < halfHeight; row++) {
                    vBuffer.get(yuv, pos, halfWidth); // V
                    pos += halfWidth;
                    if (row < halfHeight - 1) {
                        ((Buffer) vBuffer).position(vBuffer.position() + uvPadding);
                    }
                }
            }
            // The array forms height*3/2 single-channel rows, the shape cvtColor expects for I420
            // input.
            Mat yuvMat = new Mat(height + height / 2, width, CvType.CV_8UC1);
            yuvMat.put(0, 0, yuv);
            Imgproc.cvtColor(yuvMat, rgba, Imgproc.COLOR_YUV2RGBA_I420, 4);
        }

        return rgba;
    }




    public static final SparseIntArray ORIENTATIONS = new SparseIntArray();
    public static final SparseIntArray INVERSE_ORIENTATIONS = new SparseIntArray();
    public static final int ROTATE_90_CLOCKWISE = 0;
    public static final int ROTATE_180 = 1;
    public static final int ROTATE_90_COUNTERCLOCKWISE = 2;
    public static final int SENSOR_ORIENTATION_DEFAULT_DEGREES = 90;
    public static final int SENSOR_ORIENTATION_INVERSE_DEGREES = 270;

    static {

        // Each key maps to its own value plus 90, modulo 360.
        ORIENTATIONS.append(0, 90);
        ORIENTATIONS.append(90, 180);
        ORIENTATIONS.append(180, 270);
        ORIENTATIONS.append(270, 0);

        INVERSE_ORIENTATIONS.append(ROTATE_90_CLOCKWISE, 270);
        INVERSE_ORIENTATIONS.append(ROTATE_180, 180);
        INVERSE_ORIENTATIONS.append(ROTATE_90_COUNTERCLOCKWISE, 90);
        INVERSE_ORIENTATIONS.append(3, 0);
    }

    /**
     * Converts the frame, then rotates it by getCvRotation when the sensor orientation is not 270,
     * and mirrors every front-lens frame left to right. For a front lens at 90, 180 - 90 = 90
     * gives ROTATE_180; at 0, the argument 180 gives ROTATE_90_COUNTERCLOCKWISE.
     */
    public static Mat imageToRgbaMat(Image image, int facing, int sensorOrientation) {
        //设备元数据的中的传感器方向
        //0=前置摄像头;1=后置摄像头
        Mat rgba = imageToRgbaMat(image);

        //带后置摄像头，且方向排除270
        if (facing == CameraCharacteristics.LENS_FACING_BACK && sensorOrientation != 270)
            Core.rotate(rgba, rgba, getCvRotation(sensorOrientation));

        //带前端摄像头，且方向排除270
        if (facing == CameraCharacteristics.LENS_FACING_FRONT && sensorOrientation != 270) {
            Core.rotate(rgba, rgba, getCvRotation(180 - sensorOrientation));
        }


        if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
            // Flip code 1 flips the image around its vertical axis.
            Core.flip(rgba, rgba, 1);
        }

        return rgba;
    }

    /**
     * Scales by the larger of the two ratios so both sides reach at least the target, then keeps
     * the top-left with x height region. For a 640x480 Mat and a 300x300 target, the scale is
     * max(0.469, 0.625) = 0.625, which gives 400x300, cropped to 300x300. The input is resized in
     * place and released, so the caller must not reuse it.
     */
    public static Mat submatMat(int with, int height, Mat mat) {
        float _scale = Math.max(with * 1.0f / mat.cols(), height * 1.0f / mat.rows());
        Imgproc.resize(mat, mat, new org.opencv.core.Size(Math.round(mat.cols() * _scale), Math.round(mat.rows() * _scale)));

        Mat tem = mat.submat(0, height, 0, with);
        mat.release();

        return tem;
    }


    /**
     * The returned codes match OpenCV's Core.rotate constants: 90 gives 1, 180 and 270 give 2, and
     * any other degree, including 0, gives 0.
     */
    public static int getCvRotation(int degree) {
        switch (degree) {
            case 90:
                return ROTATE_180;
            case 180:
            case 270:
                return ROTATE_90_COUNTERCLOCKWISE;
        }
        return ROTATE_90_CLOCKWISE;
    }
}
