// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.data.PieData.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) { super(Collections.singletonList(dataSet)); }
}
