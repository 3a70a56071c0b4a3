/*
 * Draws a circular progress indicator: a full track circle in the charg_bg color, then a
 * round-capped arc from the top whose sweep follows the progress fraction. refreshView stores the
 * fraction and a color string, then invalidates. A blank color selects a sweep gradient between
 * two R.array.distinct colors read at construction; otherwise the parsed color is used. onMeasure
 * makes the view square, and onLayout notifies the optional viewCallback.
 */
package com.quarora.apaas.widget.xchart.view

import android.content.Context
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

class XcCircleProgress : View {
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

    private var progress: Float = 0.0f
    /**
     * Property initializers run before the init block below, so both colors are read before the
     * arrays are recycled; moving init above them would read from recycled arrays.
     */
    private val typeArrayDeep = resources.obtainTypedArray(R.array.distinct)
    private val typeArrayLight = resources.obtainTypedArray(R.array.pastel)
    private val deepStartColor = typeArrayDeep.getColor(3, 0)
    private val deepEndColor = typeArrayDeep.getColor(2, 0)

    init {
        typeArrayDeep.recycle()
        typeArrayLight.recycle()
    }
    val TAG = "XcCircleProgress"
    val LineWidth = 8f
    public var color: String = ""
    var viewCallback: layoutCallback? = null

    public interface layoutCallback {
        fun callback()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        Log.d(TAG, "onMeasure")
        Log.d(TAG, "width: ${measuredWidth} ; height: ${measuredHeight}")
        Log.d(TAG, "heightMode: ${getMode(heightMeasureSpec)}")
        Log.d(TAG, "widthMode: ${getMode(widthMeasureSpec)}")

        val width = measuredWidth
        // Height is the base only when it is positive and smaller than width; otherwise width is
        // used.
        val defaultPix = if(measuredHeight in 1 until measuredWidth) measuredHeight.toFloat() else  width.toFloat()
        val padding = defaultPix/8
        // The view is square at seven eighths of the base: 400x300 gives base 300, padding 37.5
        // and 262x262. A zero result falls back to 297.
        val desireHeight: Int = (defaultPix - padding).toInt()
        val desireWidth = desireHeight

        setMeasuredDimension(
            if (desireWidth == 0) 297 else desireWidth,
            if (desireHeight == 0) 297 else desireHeight
        )
    }

    private fun getMode(spec: Int): String {
        return when (MeasureSpec.getMode(spec)) {
            MeasureSpec.AT_MOST -> "AT_MOST"
            MeasureSpec.EXACTLY -> "EXACTLY"
            MeasureSpec.UNSPECIFIED -> "UNSPECIFIED"
            else -> "UNKOWN"
        }
    }

    /**
     * viewCallback runs after every layout pass, changed or not, so callers can read the laid-out
     * size there.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        Log.d(TAG, "onLayout")
        Log.d(TAG, "left: " + "${left} ,Top: ${top} ,Right: ${right} ,bottom:${bottom}")
        if (viewCallback != null) {
            viewCallback?.callback()
        }
    }

    public fun refreshView(progress: Float, color: String) {
        this.progress = progress
        this.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        Log.d(TAG, "onDraw")
        var outterPaint = Paint()
        outterPaint.setStyle(Paint.Style.STROKE);
        // radius holds the stroke width, 8 dp in pixels. The circle's radius is half the width
        // minus that, so the whole ring stays inside the view.
        var radius = DisplayUtil.dp2px(LineWidth).toFloat()
        outterPaint.setStrokeWidth(radius);
        outterPaint.setColor(resources.getColor(R.color.charg_bg));
        outterPaint.setAntiAlias(true);
        canvas?.drawCircle(
            measuredWidth / 2f,
            measuredHeight / 2f,
            measuredWidth / 2f - radius,
            outterPaint
        );

        //画出圆弧
        var progressPaint = Paint()
        progressPaint.setStyle(Paint.Style.STROKE)
        progressPaint.setStrokeWidth(radius);

        var shader: SweepGradient = if (color.isNullOrBlank())
            SweepGradient(
                measuredWidth / 2f,
                measuredHeight / 2f,
                deepStartColor,
                deepEndColor
            )
        else {
            // Both gradient ends get the same parsed color, so a non-blank color paints the arc
            // solid.
            SweepGradient(
                measuredWidth / 2f,
                measuredHeight / 2f,
                ColorUtil.parseColor(color),
                ColorUtil.parseColor(color)
            )
        }
        var matrix: Matrix = Matrix()
        // Rotating the gradient 260° about the centre puts its seam just before the arc's start at
        // 270°, the top, so the rounded start cap is drawn in the start color.
        matrix.setRotate(260f, measuredWidth / 2f, measuredHeight / 2f)
        shader.setLocalMatrix(matrix)
        progressPaint.setShader(shader)
        progressPaint.setAntiAlias(true)
        progressPaint.setStrokeCap(Paint.Cap.ROUND); //设置线冒样式为圆角(出现半个圆)

        // Using measuredWidth for both sides relies on onMeasure having made the view square. The
        // stroke-width inset gives the arc the same radius as the track circle.
        val rect = RectF(
            radius, radius,
            measuredWidth - radius,
            measuredWidth - radius
        )
        // The sweep is 360 * progress degrees clockwise from the top, so a progress of 0.25 fills
        // the top-right quarter.
        canvas?.drawArc(rect, 270f, 360 * progress, false, progressPaint);
    }
}
