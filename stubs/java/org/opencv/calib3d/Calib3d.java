// Stand-in for OpenCV's Java API org.opencv.calib3d.Calib3d: no homography is found here (an empty matrix).
package org.opencv.calib3d;

import org.opencv.core.Mat;
import org.opencv.core.MatOfPoint2f;

public class Calib3d {
    public static final int RANSAC = 8;

    public static Mat findHomography(MatOfPoint2f srcPoints, MatOfPoint2f dstPoints, int method) { return new Mat(); }
}
