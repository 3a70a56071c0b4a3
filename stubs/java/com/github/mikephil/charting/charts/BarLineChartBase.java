// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.charts.BarLineChartBase: a chart with an x axis and two y axes.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;
import com.github.mikephil.charting.utils.Transformer;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends Chart<T> {
    protected final XAxis mXAxis = new XAxis();
    protected final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    protected final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private boolean doubleTapToZoom = true, scaleEnabled = true, pinchZoom;

    public BarLineChartBase(Context context) { super(context); }

    public BarLineChartBase(Context context, AttributeSet attrs) { super(context, attrs); }

    public XAxis getXAxis() { return mXAxis; }
    public YAxis getAxisLeft() { return mAxisLeft; }
    public YAxis getAxisRight() { return mAxisRight; }
    public void setDoubleTapToZoomEnabled(boolean enabled) { doubleTapToZoom = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setPinchZoom(boolean enabled) { pinchZoom = enabled; }
    public void setAutoScaleMinMaxEnabled(boolean enabled) { }

    /** Maps values to pixels over the axis ranges (the data's range where no axis limit is set). */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        Transformer t = new Transformer(mViewPortHandler);
        YAxis y = which == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
        float xMin = mData == null ? 0f : mData.getXMin(), xMax = mData == null ? 1f : mData.getXMax();
        float yMin = mData == null ? 0f : Math.min(0f, mData.getYMin()), yMax = mData == null ? 1f : mData.getYMax();
        if (mXAxis.getAxisMaximum() != 0f || mXAxis.getAxisMinimum() != 0f) {
            xMin = mXAxis.getAxisMinimum();
            xMax = mXAxis.getAxisMaximum();
        }
        if (y.getAxisMaximum() != 0f) yMax = y.getAxisMaximum();
        t.prepareMatrixValuePx(xMin, xMax - xMin, yMax - yMin, yMin);
        return t;
    }
}
