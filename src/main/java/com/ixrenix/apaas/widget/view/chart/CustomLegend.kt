/*
 * Highlights the legend entry at the owning view's selectedIndex with a white, shadowed rounded
 * box, then lets the base renderer draw the form. Each entry's box is handed back to the view so
 * touches can be matched to legend entries.
 */
package com.ixrenix.apaas.widget.view.chart

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.LegendEntry
import com.github.mikephil.charting.utils.ViewPortHandler

class CustomLegend(
    viewPortHandler: ViewPortHandler,
    legend: Legend,
    val view: XcPieView

) : CustomLegendRenderer(
    viewPortHandler, legend
) {
    override fun drawForm(c: Canvas?, x: Float, y: Float, entry: LegendEntry?, legend: Legend) {
        val xOffset = 10f
        val yOffset = 10f
        // The box is 10 px wider on each side than the widest label and runs from half the tallest
        // text plus 10 above y to one text height below y; for example, x=100, y=50, width 60 and
        // height 20 give (90, 30, 170, 70).
        val rectF = RectF(
            x - xOffset, y - legend.mTextHeightMax / 2 - yOffset,
            x + legend.mTextWidthMax + xOffset, y + legend.mTextHeightMax
        )

        // -1 means nothing is selected, and the check keeps that value from indexing the entry
        // list.
        if (view.selectedIndex >= 0 && entry == legend.entries[view.selectedIndex]) {
            val backgroundPaint = Paint()
            backgroundPaint.color = Color.parseColor("#ffffff")
            backgroundPaint.style = Paint.Style.FILL
            backgroundPaint.isAntiAlias = true
            backgroundPaint.setShadowLayer(
                5.0f, 5.0f, 5.0f,
                Color.parseColor("#88000000")
            )
            c?.drawRoundRect(rectF, 8.0f, 8.0f, backgroundPaint)
        }

        // The box is stored again on every draw, so hit-testing follows the current layout;
        // indexOf yields -1 for an entry not in the list.
        view.setIndexRect(legend.entries.indexOf(entry), rectF)

        super.drawForm(c, x, y, entry, legend)
    }
}
