// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.components.ComponentBase.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected float mTextSize = 10f;
    protected int mTextColor = 0xFF000000;

    public boolean isEnabled() { return mEnabled; }
    public void setEnabled(boolean enabled) { mEnabled = enabled; }
    public float getXOffset() { return mXOffset; }
    public void setXOffset(float v) { mXOffset = v; }
    public float getYOffset() { return mYOffset; }
    public void setYOffset(float v) { mYOffset = v; }
    public float getTextSize() { return mTextSize; }
    public void setTextSize(float v) { mTextSize = v; }
    public int getTextColor() { return mTextColor; }
    public void setTextColor(int v) { mTextColor = v; }
}
