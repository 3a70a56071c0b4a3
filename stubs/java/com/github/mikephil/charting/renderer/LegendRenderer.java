// Stand-in for MPAndroidChart 3.1 com.github.mikephil.charting.renderer.LegendRenderer: draws the legend entries in a column.
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class LegendRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final Legend mLegend;
    protected final Paint mLegendLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mLegendFormPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LegendRenderer(ViewPortHandler viewPortHandler, Legend legend) {
        mViewPortHandler = viewPortHandler;
        mLegend = legend;
    }

    public void renderLegend(Canvas c) {
        if (!mLegend.isEnabled()) return;
        mLegendLabelPaint.setTextSize(mLegend.getTextSize() * 3f);
        mLegendLabelPaint.setColor(mLegend.getTextColor());
        mLegend.mTextHeightMax = mLegendLabelPaint.getTextSize();
        mLegend.mTextWidthMax = 0f;
        for (LegendEntry e : mLegend.getEntries()) {
            if (e != null && e.label != null) mLegend.mTextWidthMax = Math.max(mLegend.mTextWidthMax, mLegendLabelPaint.measureText(e.label));
        }
        float y = mLegend.getYOffset() + mLegend.mTextHeightMax;
        for (LegendEntry e : mLegend.getEntries()) {
            if (e == null) continue;
            float x = mLegend.getXOffset();
            drawForm(c, x, y, e, mLegend);
            if (e.label != null) c.drawText(e.label, x + e.formSize * 3f, y, mLegendLabelPaint);
            y += mLegend.mTextHeightMax * 1.5f + mLegend.getYEntrySpace();
        }
    }

    protected void drawForm(Canvas c, float x, float y, LegendEntry entry, Legend legend) {
        if (entry.form == Legend.LegendForm.NONE || c == null) return;
        mLegendFormPaint.setColor(entry.formColor);
        float half = entry.formSize;
        c.drawCircle(x + half, y - half, half, mLegendFormPaint);
    }
}
