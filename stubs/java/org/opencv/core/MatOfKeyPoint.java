// Stand-in for OpenCV's Java API org.opencv.core.MatOfKeyPoint.
package org.opencv.core;

import java.util.ArrayList;
import java.util.List;

public class MatOfKeyPoint extends Mat {
    final List<KeyPoint> points = new ArrayList<>();

    public void fromList(List<KeyPoint> list) {
        points.clear();
        points.addAll(list);
        create(list.size(), 1, CvType.CV_32FC1);
    }

    public List<KeyPoint> toList() { return new ArrayList<>(points); }
}
