// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.utils.MPPointD.
package com.github.mikephil.charting.utils;

public class MPPointD {
    public double x;
    public double y;

    public MPPointD(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
