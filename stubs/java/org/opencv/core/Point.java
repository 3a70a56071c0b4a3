// Stand-in for OpenCV's Java API org.opencv.core.Point.
package org.opencv.core;

public class Point {
    public double x, y;

    public Point() { }

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Point(double[] vals) {
        x = vals.length > 0 ? vals[0] : 0;
        y = vals.length > 1 ? vals[1] : 0;
    }
}
