// Stand-in for OpenCV's Java API org.opencv.features2d.DescriptorMatcher: no descriptors are found here, so knnMatch yields no matches.
package org.opencv.features2d;

import java.util.List;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;

public class DescriptorMatcher {
    public static final int BRUTEFORCE_HAMMING = 4;

    public static DescriptorMatcher create(int matcherType) { return new DescriptorMatcher(); }

    public void knnMatch(Mat queryDescriptors, Mat trainDescriptors, List<MatOfDMatch> matches, int k) { matches.clear(); }
}
