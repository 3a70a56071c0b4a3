// Stand-in for OpenCV's Java API org.opencv.imgproc.Moments (the spatial moments used).
package org.opencv.imgproc;

public class Moments {
    public double m00, m10, m01;
}
