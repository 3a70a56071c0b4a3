// Stand-in for OpenCV's Java API org.opencv.core.MatOfPoint (points as a CV_32SC2-like column).
package org.opencv.core;

import java.util.List;

public class MatOfPoint extends Mat {
    public void fromList(List<Point> points) {
        create(points.size(), 1, CvType.CV_32FC2);
        for (int i = 0; i < points.size(); i++) put(i, 0, (float) points.get(i).x, (float) points.get(i).y);
    }
}
