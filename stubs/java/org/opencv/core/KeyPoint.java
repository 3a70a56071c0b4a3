// Stand-in for OpenCV's Java API org.opencv.core.KeyPoint.
package org.opencv.core;

public class KeyPoint {
    public Point pt = new Point();
}
