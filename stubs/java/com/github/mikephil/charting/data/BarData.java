// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.data.BarData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import java.util.List;

public class BarData extends ChartData<IBarDataSet> {
    private float barWidth = 0.85f;

    public BarData() { }

    public BarData(List<? extends IBarDataSet> dataSets) { super(dataSets); }

    public float getBarWidth() { return barWidth; }
    public void setBarWidth(float v) { barWidth = v; }

    /** Moves the bars of each x slot side by side, as the library's groupBars does. */
    public void groupBars(float fromX, float groupSpace, float barSpace) {
        int count = 0;
        for (IBarDataSet s : mDataSets) count = Math.max(count, s.getEntryCount());
        float interval = mDataSets.size() * (barWidth + barSpace) + groupSpace;
        for (int i = 0; i < count; i++) {
            float x = fromX + groupSpace / 2f;
            for (IBarDataSet s : mDataSets) {
                x += barSpace / 2f;
                if (i < s.getEntryCount()) s.getEntryForIndex(i).setX(x + barWidth / 2f);
                x += barWidth + barSpace / 2f;
            }
            fromX += interval;
        }
    }
}
