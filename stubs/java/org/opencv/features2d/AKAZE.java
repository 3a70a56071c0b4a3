// Stand-in for OpenCV's Java API org.opencv.features2d.AKAZE: the native detector isn't here, so it finds no keypoints.
package org.opencv.features2d;

import java.util.Collections;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;

public class AKAZE {
    public static AKAZE create() { return new AKAZE(); }

    public void detectAndCompute(Mat image, Mat mask, MatOfKeyPoint keypoints, Mat descriptors) {
        keypoints.fromList(Collections.emptyList());
        descriptors.release();
    }
}
