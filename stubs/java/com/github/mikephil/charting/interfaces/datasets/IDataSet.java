// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.interfaces.datasets.IDataSet.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;

public interface IDataSet<T extends Entry> {
    T getEntryForIndex(int index);
    int getEntryCount();
    String getLabel();
    YAxis.AxisDependency getAxisDependency();
    float getXMin();
    float getXMax();
    float getYMin();
    float getYMax();
}
