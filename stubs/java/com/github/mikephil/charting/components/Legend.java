// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.components.Legend.
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
    public enum LegendForm { NONE, EMPTY, DEFAULT, SQUARE, CIRCLE, LINE }
    public enum LegendHorizontalAlignment { LEFT, CENTER, RIGHT }
    public enum LegendVerticalAlignment { TOP, CENTER, BOTTOM }
    public enum LegendOrientation { HORIZONTAL, VERTICAL }

    public float mTextWidthMax;
    public float mTextHeightMax;
    private LegendEntry[] entries = new LegendEntry[0];
    private LegendHorizontalAlignment horizontalAlignment = LegendHorizontalAlignment.LEFT;
    private LegendVerticalAlignment verticalAlignment = LegendVerticalAlignment.BOTTOM;
    private LegendOrientation orientation = LegendOrientation.HORIZONTAL;
    private boolean drawInside;
    private float formSize = 8f;
    private float xEntrySpace = 6f;
    private float yEntrySpace;

    public LegendEntry[] getEntries() { return entries; }
    public void setCustom(LegendEntry[] entries) { this.entries = entries; }
    public LegendHorizontalAlignment getHorizontalAlignment() { return horizontalAlignment; }
    public void setHorizontalAlignment(LegendHorizontalAlignment v) { horizontalAlignment = v; }
    public LegendVerticalAlignment getVerticalAlignment() { return verticalAlignment; }
    public void setVerticalAlignment(LegendVerticalAlignment v) { verticalAlignment = v; }
    public LegendOrientation getOrientation() { return orientation; }
    public void setOrientation(LegendOrientation v) { orientation = v; }
    public void setDrawInside(boolean v) { drawInside = v; }
    public float getFormSize() { return formSize; }
    public void setFormSize(float v) { formSize = v; }
    public float getXEntrySpace() { return xEntrySpace; }
    public void setXEntrySpace(float v) { xEntrySpace = v; }
    public float getYEntrySpace() { return yEntrySpace; }
    public void setYEntrySpace(float v) { yEntrySpace = v; }
}
