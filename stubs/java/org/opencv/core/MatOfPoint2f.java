// Stand-in for OpenCV's Java API org.opencv.core.MatOfPoint2f.
package org.opencv.core;

public class MatOfPoint2f extends MatOfPoint {
}
