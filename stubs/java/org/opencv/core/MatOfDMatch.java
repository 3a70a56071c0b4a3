// Stand-in for OpenCV's Java API org.opencv.core.MatOfDMatch.
package org.opencv.core;

import java.util.ArrayList;
import java.util.List;

public class MatOfDMatch extends Mat {
    private final List<DMatch> matches = new ArrayList<>();

    public void fromList(List<DMatch> list) {
        matches.clear();
        matches.addAll(list);
        create(list.size(), 1, CvType.CV_32FC1);
    }

    public DMatch[] toArray() { return matches.toArray(new DMatch[0]); }
}
