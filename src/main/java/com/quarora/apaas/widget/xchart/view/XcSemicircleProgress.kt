/*
 * Draws a semicircle-style progress gauge as a square custom View. onMeasure reduces the view to a
 * square, onDraw paints a 233° track and then a gradient or single-colour arc over it whose sweep
 * is scaled by progress, and refreshView stores new values and calls invalidate so that onDraw
 * runs again. After every layout pass, viewCallback is invoked.
 */
package com.quarora.apaas.widget.xchart.view

import android.content.Context
import android.content.res.TypedArray
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.util.Log
import android.view.View

import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.xchart.bar.ColorUtil

class XcSemicircleProgress : View {

    /**
     * Called from onLayout after each layout pass, when set.
     */
    var viewCallback: XcCircleProgress.layoutCallback? = null

    val TAG = XcSemicircleProgress::class.java.simpleName
    val LineWidth = 5F
    /**
     * Fraction of the track to fill: 0 draws no arc, 1 fills all 233°, and 0.5 reaches 116.5°.
     */
    private var progress = 0f
    /**
     * A blank value selects the default golden gradient; any other value is parsed by
     * ColorUtil.parseColor.
     */
    var color= ""

    /**
     * Property initializers run in order before init, so deepColor6 is read before the arrays are
     * recycled; neither array may be read after init.
     */
    private val typeArrayDeep: TypedArray = resources.obtainTypedArray(R.array.distinct)
    private val typeArrayLight: TypedArray = resources.obtainTypedArray(R.array.pastel)
    private val deepColor6: Int = typeArrayDeep.getColor(6, 0)

    init {
        typeArrayDeep.recycle()
        typeArrayLight.recycle()
    }


    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        Log.d(TAG, "width: " + getMeasuredWidth() + " ; height: " + getMeasuredHeight())
        // The smaller side is used, or the width when either side is below 1: 400×600 gives 400,
        // then 350, so the view becomes 350×350; a width of 0 gives 0 and then 297.
        var min =
            if (getMeasuredWidth() < 1 || getMeasuredHeight() < 1) {
                getMeasuredWidth()
            } else {
                if (getMeasuredWidth() < getMeasuredHeight()) {
                    getMeasuredWidth()
                } else {
                    getMeasuredHeight()
                }
            }
        // leave an eighth of the side as margin, fall back to a fixed size when nothing was measured
        min = (min - min / 8f).toInt()
        if (min == 0)
            min = 297
        setMeasuredDimension(min, min)
    }

    /**
     * Turns a MeasureSpec mode into a label, with "UNKOWN" for any other value.
     */
    private fun getMode(widthMode: Int): String {
        return when (widthMode) {
            MeasureSpec.AT_MOST -> "AT_MOST"
            MeasureSpec.EXACTLY -> "EXACTLY"
            MeasureSpec.UNSPECIFIED -> "UNSPECIFIED"
            else -> "UNKOWN"
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (viewCallback != null) {
            if (viewCallback != null) {
                viewCallback?.callback()
            }
        }
    }

    /**
     * Values are stored before invalidate, so the redraw uses them.
     */
    fun refreshView(progress: Float, color: String) {
        this.progress = progress
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Log.d(TAG, "onDraw");

        var circlePaint = Paint()
        circlePaint.setStyle(Paint.Style.STROKE)
        // The 5dp stroke is converted to pixels and also used as the inset of the oval.
        var lineWidth = DisplayUtil.dp2px(LineWidth).toFloat()

        circlePaint.setStrokeWidth(lineWidth)
        circlePaint.setColor(resources.getColor(R.color.charg_bg))
        circlePaint.setAntiAlias(true)
        circlePaint.setStrokeCap(Paint.Cap.ROUND)
        var width = measuredWidth
        val height0 = measuredHeight / 8
        // The oval is a square whose side is the width minus two strokes, moved down by an eighth
        // of the height.
        val oval0 = RectF(lineWidth, lineWidth + height0, measuredWidth - lineWidth, measuredWidth - lineWidth + height0)
        // The track starts at 153.4° clockwise from three o'clock and sweeps 233° to 386.4°, so it
        // is nearly symmetric about the top (269.9°), with the gap at the bottom.
        canvas?.drawArc(oval0, 153.4F, 233F, false, circlePaint)

        circlePaint = Paint()
        circlePaint.setStyle(Paint.Style.STROKE)
        circlePaint.setStrokeWidth(lineWidth)

        // Two equal colours give a solid arc; otherwise the arc blends from golden toward entry 6
        // of the distinct array.
        val arcShader =if(color.isBlank()){
            SweepGradient(measuredWidth / 2f,measuredHeight / 2f, resources.getColor(R.color.golden), deepColor6)
        }else{
            SweepGradient(measuredWidth / 2f,measuredHeight / 2f, ColorUtil.parseColor(color), ColorUtil.parseColor(color))
        }

        val m = Matrix()
        // The sweep normally starts at 0°; turning it 130° puts the start colour 23.4° before the
        // arc begins, so the arc opens near golden.
        m.setRotate(130f, measuredWidth / 2f,measuredHeight / 2f)
        arcShader.setLocalMatrix(m)

        circlePaint.shader = arcShader
        circlePaint.setAntiAlias(true)
        circlePaint.setStrokeCap(Paint.Cap.ROUND)

        // Same oval and start angle as the track, so the filled part grows clockwise along it.
        canvas?.drawArc(oval0, 153.4F, 233*progress, false, circlePaint)
    }

    interface layoutCallback {
        fun callback()
    }
}
