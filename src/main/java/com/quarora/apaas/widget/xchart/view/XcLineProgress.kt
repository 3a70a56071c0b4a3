/*
 * Draws a horizontal progress bar as two round-capped lines along the vertical centre: a track in
 * the charg_bg color and a filled line whose length follows rate. refreshView caps the fraction at
 * 1, stores a color string and invalidates. A blank color fills with a gradient between two
 * R.array.distinct colors; otherwise the parsed color is used.
 */
package com.quarora.apaas.widget.xchart.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.bar.ColorUtil

class XcLineProgress : View {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    )

    val lineHeight = 8f
    public var rate = 0.0f
    public var color: String = ""

    companion object {
        private const val TAG = "XcLineProgress"
    }

    public fun refreshView(progress: Float, color: String) {
        rate = if (progress > 1f) 1f else progress
        this.color = color
        invalidate()
    }

    /**
     * Width is the size the spec gives (the minimum width when unspecified); height is fixed at
     * lineHeight dp converted to pixels.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            getDefaultSize(suggestedMinimumWidth, widthMeasureSpec),
            DisplayUtil.dp2px(lineHeight)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Log.d(TAG, "onDraw")
        // The palette arrays are obtained on every draw and recycled at its end, after their
        // colors are read.
        val typeArrayDeep = resources.obtainTypedArray(R.array.distinct)
        val typeArrayLight = resources.obtainTypedArray(R.array.pastel)
        var progressPaint = Paint()
        progressPaint.setStyle(Paint.Style.FILL)
        progressPaint.setColor(resources.getColor(R.color.charg_bg))
        progressPaint.setAntiAlias(true)
        progressPaint.setStrokeCap(Paint.Cap.ROUND)
        // The stroke width equals the measured height, so the track fills the view's height; both
        // lines are inset 10 px from each side.
        progressPaint.setStrokeWidth(DisplayUtil.dp2px(lineHeight).toFloat())
        canvas?.drawLine(
            10f,
            measuredHeight / 2f,
            measuredWidth.toFloat() - 10,
            measuredHeight / 2f,
            progressPaint
        )
        var rectPaint = Paint()
        rectPaint.setStyle(Paint.Style.FILL)
        // The shader replaces this blue in the gradient case, and a given color overwrites it.
        rectPaint.setColor(Color.BLUE)
        //添加渐变
        if (color.isNullOrBlank()) {
            // The gradient spans only the filled part, from 0 to width * rate, so its end color
            // lands near the bar's tip at any rate.
            rectPaint.shader = LinearGradient(
                0f, 0f,
                measuredWidth * rate, 0f,
                typeArrayDeep.getColor(3, 0), typeArrayDeep.getColor(2, 0),
                Shader.TileMode.CLAMP
            )
        } else {

            rectPaint.setColor(ColorUtil.parseColor(color));
        }

        rectPaint.setAntiAlias(true)
        rectPaint.setStrokeCap(Paint.Cap.ROUND);
        rectPaint.setStrokeWidth(DisplayUtil.dp2px(lineHeight).toFloat());
        // The filled line ends 10 px short of width * rate. With width 300, a rate of 0.5 ends at
        // 140 and a rate of 1 ends at 290, level with the track; a rate of 0 or less leaves start
        // and end both at 10.
        val rate_val = if (rate > 0.0f) (measuredWidth * rate - 10) else 10f
        canvas?.drawLine(
            10f,
            measuredHeight / 2f,
            rate_val.toFloat(),
            measuredHeight / 2f,
            rectPaint
        )
        typeArrayDeep.recycle()
        typeArrayLight.recycle()
    }
}
