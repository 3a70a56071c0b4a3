// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.utils.Transformer: maps values to pixels linearly over the content area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class Transformer {
    private final ViewPortHandler viewPort;
    private float xMin, xRange = 1f, yMin, yRange = 1f;

    public Transformer(ViewPortHandler viewPort) { this.viewPort = viewPort; }

    public void prepareMatrixValuePx(float xChartMin, float deltaX, float deltaY, float yChartMin) {
        xMin = xChartMin;
        xRange = deltaX == 0f ? 1f : deltaX;
        yMin = yChartMin;
        yRange = deltaY == 0f ? 1f : deltaY;
    }

    private float px(float x) { RectF r = viewPort.getContentRect(); return r.left + (x - xMin) / xRange * r.width(); }

    private float py(float y) { RectF r = viewPort.getContentRect(); return r.bottom - (y - yMin) / yRange * r.height(); }

    public MPPointD getPixelForValues(float x, float y) { return new MPPointD(px(x), py(y)); }

    public void rectValueToPixel(RectF r) { r.set(px(r.left), py(r.top), px(r.right), py(r.bottom)); }
}
