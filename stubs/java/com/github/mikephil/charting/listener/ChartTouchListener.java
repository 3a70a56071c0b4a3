// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.listener.ChartTouchListener.
package com.github.mikephil.charting.listener;

import com.github.mikephil.charting.highlight.Highlight;

public class ChartTouchListener {
    public enum ChartGesture { NONE, DRAG, X_ZOOM, Y_ZOOM, PINCH_ZOOM, ROTATE, SINGLE_TAP, DOUBLE_TAP, LONG_PRESS, FLING }

    protected Highlight mLastHighlighted;

    public void setLastHighlighted(Highlight high) { mLastHighlighted = high; }
}
