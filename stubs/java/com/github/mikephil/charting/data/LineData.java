// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.data.LineData.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarLineScatterCandleBubbleDataSet;

public class LineData extends ChartData<IBarLineScatterCandleBubbleDataSet<Entry>> {
}
