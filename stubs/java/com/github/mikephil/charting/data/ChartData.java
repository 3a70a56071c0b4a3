// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.data.ChartData: the data sets of one chart.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import java.util.ArrayList;
import java.util.List;

public abstract class ChartData<T extends IDataSet<? extends Entry>> {
    protected List<T> mDataSets;
    protected float mValueTextSize = 9f;
    protected int mValueTextColor = 0xFF000000;

    public ChartData() { mDataSets = new ArrayList<>(); }

    public ChartData(List<? extends T> dataSets) { mDataSets = new ArrayList<>(dataSets); }

    public List<T> getDataSets() { return mDataSets; }
    public int getDataSetCount() { return getDataSets().size(); }
    public T getDataSetByIndex(int index) { return getDataSets().get(index); }
    public void addDataSet(T d) { if (d != null) mDataSets.add(d); }
    public void notifyDataChanged() { }

    public T getDataSetForEntry(Entry e) {
        for (T set : getDataSets()) {
            for (int i = 0; i < set.getEntryCount(); i++) if (set.getEntryForIndex(i) == e) return set;
        }
        return null;
    }

    public float getXMin() { float m = Float.MAX_VALUE; for (T s : getDataSets()) m = Math.min(m, s.getXMin()); return m; }
    public float getXMax() { float m = -Float.MAX_VALUE; for (T s : getDataSets()) m = Math.max(m, s.getXMax()); return m; }
    public float getYMin() { float m = Float.MAX_VALUE; for (T s : getDataSets()) m = Math.min(m, s.getYMin()); return m; }
    public float getYMax() { float m = -Float.MAX_VALUE; for (T s : getDataSets()) m = Math.max(m, s.getYMax()); return m; }

    public void setValueTextSize(float size) { mValueTextSize = size; }
    public void setValueTextColor(int color) { mValueTextColor = color; }

    public void setValueFormatter(ValueFormatter f) {
        for (T set : mDataSets) if (set instanceof DataSet) ((DataSet<?>) set).setValueFormatter(f);
    }

    public void setDrawValues(boolean enabled) {
        for (T set : mDataSets) if (set instanceof DataSet) ((DataSet<?>) set).setDrawValues(enabled);
    }
}
