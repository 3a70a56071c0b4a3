// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.data.PieDataSet.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<PieEntry> {
    private float sliceSpace;
    private float selectionShift = 18f;

    public PieDataSet(List<PieEntry> entries, String label) { super(entries, label); }

    public float getSliceSpace() { return sliceSpace; }
    public void setSliceSpace(float v) { sliceSpace = v; }
    public float getSelectionShift() { return selectionShift; }
    public void setSelectionShift(float v) { selectionShift = v; }
}
