// Stand-in for OpenCV's Java API org.opencv.core.DMatch.
package org.opencv.core;

public class DMatch {
    public int queryIdx = -1, trainIdx = -1, imgIdx = -1;
    public float distance = Float.MAX_VALUE;
}
