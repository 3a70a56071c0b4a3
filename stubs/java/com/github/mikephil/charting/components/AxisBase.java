// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.components.AxisBase.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    protected ValueFormatter mAxisValueFormatter;
    protected boolean mDrawGridLines = true;
    protected boolean mDrawAxisLine = true;
    protected boolean mDrawLabels = true;
    protected boolean mCenterAxisLabels;
    protected boolean mGranularityEnabled;
    protected float mGranularity = 1f;
    protected int mLabelCount = 6;
    protected float mSpaceMin, mSpaceMax;
    protected Float mAxisMinimum, mAxisMaximum;

    public ValueFormatter getValueFormatter() {
        return mAxisValueFormatter == null ? new DefaultValueFormatter(0) : mAxisValueFormatter;
    }

    public void setValueFormatter(ValueFormatter f) { mAxisValueFormatter = f; }
    public void setDrawGridLines(boolean v) { mDrawGridLines = v; }
    public void setDrawAxisLine(boolean v) { mDrawAxisLine = v; }
    public void setDrawLabels(boolean v) { mDrawLabels = v; }
    public void setCenterAxisLabels(boolean v) { mCenterAxisLabels = v; }
    public void enableGridDashedLine(float lineLength, float spaceLength, float phase) { }
    public float getGranularity() { return mGranularity; }

    public void setGranularity(float v) {
        mGranularity = v;
        mGranularityEnabled = true;
    }

    public boolean isGranularityEnabled() { return mGranularityEnabled; }
    public void setGranularityEnabled(boolean v) { mGranularityEnabled = v; }
    public void setLabelCount(int count) { mLabelCount = count; }
    public float getSpaceMin() { return mSpaceMin; }
    public void setSpaceMin(float v) { mSpaceMin = v; }
    public float getSpaceMax() { return mSpaceMax; }
    public void setSpaceMax(float v) { mSpaceMax = v; }
    public float getAxisMinimum() { return mAxisMinimum == null ? 0f : mAxisMinimum; }
    public void setAxisMinimum(float v) { mAxisMinimum = v; }
    public float getAxisMaximum() { return mAxisMaximum == null ? 0f : mAxisMaximum; }
    public void setAxisMaximum(float v) { mAxisMaximum = v; }
}
