// Stand-in for OpenCV's Java API org.opencv.core.CvType (type codes: depth plus (channels-1)<<3).
package org.opencv.core;

public final class CvType {
    public static final int CV_8UC1 = 0, CV_8UC2 = 8, CV_8UC3 = 16, CV_8UC4 = 24, CV_32FC1 = 5, CV_32FC2 = 13;

    public static int channels(int type) { return (type >> 3) + 1; }
}
