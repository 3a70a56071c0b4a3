// Stand-in for com.facebook.yoga.YogaMeasureFunction (Yoga layout engine, whose Maven artifact wraps a native library).
package com.facebook.yoga;

public interface YogaMeasureFunction {
    /**
     * Returns the content size as YogaMeasureOutput.make(width, height); width and height are the
     * space inside the node's padding, read according to their modes.
     */
    long measure(YogaNode node, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode);
}
