// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.utils.ViewPortHandler: the chart's drawing area.
package com.github.mikephil.charting.utils;

import android.graphics.RectF;

public class ViewPortHandler {
    protected final RectF mContentRect = new RectF();

    public RectF getContentRect() { return mContentRect; }

    public void setChartDimens(float width, float height) { mContentRect.set(0, 0, width, height); }
}
