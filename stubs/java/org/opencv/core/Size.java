// Stand-in for OpenCV's Java API org.opencv.core.Size.
package org.opencv.core;

public class Size {
    public double width, height;

    public Size() { }

    public Size(double width, double height) {
        this.width = width;
        this.height = height;
    }
}
