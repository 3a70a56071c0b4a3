/*
 * Draws one vertical line, solid or dashed, through the horizontal centre of the view from its top
 * edge to its bottom edge. The constructor reads the XML attributes into fields, and setupPaint
 * turns those fields into the stroke width, colour and path effect of one shared Paint. The public
 * setters change a field, refresh the Paint and call invalidate, so the next onDraw uses the new
 * values.
 */
package com.ixrenix.apaas.widget.view.itinerarymap

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.DashPathEffect
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.ixrenix.apaas.widget.R

/**
 * 竖线
 */
class DashedLineView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    // 颜色
    var lineColor: Int = Color.BLACK
        set(value) {
            field = value
            // The Paint is updated here as well, so a colour change shows without calling
            // setupPaint; this setter also runs from init when the XML colour is read.
            paint.color = value
            invalidate()
        }

    // 线宽
    private var strokeWidth = 2f

    // 虚线实部长度
    private var dashWidth = 4f

    // 虚线虚部长度
    private var dashGap = 1f

    // 线条样式
    private var lineStyle: LineStyle = LineStyle.SOLID

    enum class LineStyle {
        SOLID, DASHED      // 实线、虚线
    }

    init {
        paint.apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.ROUND
        }

        // 获取自定义属性
        context.obtainStyledAttributes(attrs, R.styleable.DashedLineView, defStyleAttr, 0)
            .apply {
                try {
                    lineColor = getColor(R.styleable.DashedLineView_lineColor, Color.BLACK)
                    // getDimension returns pixels, so the fallback 2f is 2 px and not 2 dp.
                    strokeWidth = getDimension(R.styleable.DashedLineView_strokeWidth, 2f)
                    dashWidth = getDimension(R.styleable.DashedLineView_dashWidth, 4f)
                    val dashWidthGap = getDimension(R.styleable.DashedLineView_dashGap, 2f)
                    // The XML gap is doubled: the default of 2 becomes a 4 px gap. setDashParams
                    // stores its gap as given, without doubling.
                    dashGap = dashWidthGap * 2
                    val styleIndex = getInt(R.styleable.DashedLineView_lineStyle, 0)
                    // The integer is used as an index into the enum order: 0 gives SOLID and 1
                    // gives DASHED. Any other value throws.
                    lineStyle = LineStyle.values()[styleIndex]
                } finally {
                    // Recycling in finally returns the TypedArray even if one of the reads above
                    // throws.
                    recycle()
                }
            }

        // This must run after the attributes are read so the Paint uses them and not the field
        // defaults.
        setupPaint()
    }

    // 配置画笔
    private fun setupPaint() {
        paint.apply {
            color = lineColor
            strokeWidth = this@DashedLineView.strokeWidth
            when (lineStyle) {
                LineStyle.SOLID -> pathEffect = null
                // The intervals are {on, off}, and phase 0 starts the pattern with a dash at the
                // top of the line.
                LineStyle.DASHED -> pathEffect = DashPathEffect(floatArrayOf(dashWidth, dashGap), 0f)
            }
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // 绘制竖线（从上到下）
        val centerX = width / 2f
        canvas.drawLine(centerX, 0f, centerX, height.toFloat(), paint)
    }

    fun setLineStyle(style: LineStyle) {
        lineStyle = style
        setupPaint()
        invalidate()
    }

    fun setDashParams(dashWidth: Float, dashGap: Float) {
        this.dashWidth = dashWidth
        this.dashGap = dashGap
        setupPaint()
        invalidate()
    }

    /**
     * Only the Paint width changes here; the dash effect is not rebuilt because it does not depend
     * on the width.
     */
    fun setStrokeWidth(width: Float) {
        this.strokeWidth = width
        paint.strokeWidth = width
        invalidate()
    }
}
