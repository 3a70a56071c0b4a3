/*
 * Draws repeated copies of the watermark text in a grid tilted around the view's center, over a
 * transparent background. Settings come from XML attributes with WatermarkBgUtil.watermarkBgInfo
 * as the fallback, and are read once at construction. onLayout caches the size that onDraw uses to
 * bound the grid. The touch handlers return false so that input reaches the views beneath.
 */
package com.ixrenix.apaas.base.component.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View
import com.ixrenix.apaas.base.component.R
import com.ixrenix.apaas.base.component.util.WatermarkBgUtil
import kotlin.math.roundToInt

/**
 * 平铺绘制水印文字的背景视图，不拦截触摸事件
 */
class WatermarkView @JvmOverloads constructor(context: Context,
                                              attrs: AttributeSet? = null,
                                              defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Set in onLayout from the view's size; onDraw uses them as the grid bounds and the rotation
     * center.
     */
    private var mdHeight = 0f
    private var mdWidth = 0f

    private lateinit var mAlign: Paint.Align

    private val mTvPaint = TextPaint()
    private var mTvColor: Int = 0
    private var mTvSize = 20
    private var mTvBold = false
    private var mTv = ""
    private val rect = Rect()

    private var mDegress = -15
    private var mDx = 50f
    private var mDy = 20f

    init {
        initAttrs(context, attrs)
    }

    /**
     * Each attribute falls back to the matching watermarkBgInfo field, and the dimension fallbacks
     * are taken as pixels.
     */
    private fun initAttrs(context: Context, attrs: AttributeSet?) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.WatermarkView)
        mDegress = typedArray.getInt(R.styleable.WatermarkView_wm_degree, WatermarkBgUtil.watermarkBgInfo.degree)
        mTvColor = typedArray.getColor(R.styleable.WatermarkView_wm_text_color, WatermarkBgUtil.watermarkBgInfo.mTvColor)
        mTvSize = typedArray.getDimensionPixelSize(R.styleable.WatermarkView_wm_text_size,WatermarkBgUtil.watermarkBgInfo.mTvSize)
        mTvBold = typedArray.getBoolean(R.styleable.WatermarkView_wm_text_bold, WatermarkBgUtil.watermarkBgInfo.mTvBold)
        mDx = typedArray.getDimensionPixelSize(R.styleable.WatermarkView_wm_dx, WatermarkBgUtil.watermarkBgInfo.mDx).toFloat()
        mDy = typedArray.getDimensionPixelSize(R.styleable.WatermarkView_wm_dy, WatermarkBgUtil.watermarkBgInfo.mDy).toFloat()

        // 0 maps to LEFT, 2 maps to RIGHT, and any other value maps to CENTER.
        when (
            typedArray.getInt(
                R.styleable.WatermarkView_wm_align,
                WatermarkBgUtil.watermarkBgInfo.mAlign
            )
        ) { // 默认为水平居中
            0 -> mAlign = Paint.Align.LEFT
            2 -> mAlign = Paint.Align.RIGHT
            else -> mAlign = Paint.Align.CENTER
        }
        // The text has no XML attribute; it always comes from the shared info at construction.
        mTv = WatermarkBgUtil.watermarkBgInfo.mStr

        typedArray.recycle()

        setBackgroundColor(Color.TRANSPARENT)
        mTvPaint.isAntiAlias = true
        mTvPaint.flags = Paint.ANTI_ALIAS_FLAG
        mTvPaint.color = mTvColor
        mTvPaint.textSize = mTvSize.toFloat()
        if (mTvBold) mTvPaint.typeface = Typeface.DEFAULT_BOLD else mTvPaint.typeface = Typeface.DEFAULT
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        mdWidth = width.toFloat()
        mdHeight = height.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // Text wider than 500 px wraps onto further lines, which add to the layout height.
        val layout = StaticLayout.Builder.obtain(mTv, 0, mTv.length, mTvPaint, 500).build()

        // Only the width of the first line sets the column spacing.
        val textWidth = if (layout.lineCount > 0) layout.getLineWidth(0).roundToInt() else 100
        val textHeight = layout.height
        // 单个水印的宽度加水平间距
        val xWidth = textWidth + mDx
        // 单个水印的高度加垂直间距
        val yHeight = textHeight + mDy

        // 计算水印的列数和行数
        val tvX = (mdWidth/xWidth).roundToInt() // 列(X)
        val tcY = (mdHeight/yHeight).roundToInt() // 行(Y)
        val dp48 = dip2px(context, 20f)

        // 颜色设置成透明
        canvas?.drawColor(Color.TRANSPARENT)

        mTvPaint.isDither = true
        mTvPaint.isFilterBitmap = true

        // Rotates around the view's center, so the whole grid tilts by mDegress degrees.
        canvas?.rotate(mDegress.toFloat(), mdWidth/2, mdHeight/2)
        canvas?.save()

        val absDegress = Math.abs(mDegress)
        val maxY = mdHeight + 50f
        val maxX =  (mdWidth + 50f)
        canvas?.let {
            canvas.translate(
                0f - 50f,
                0f - 50f
            )
        }
        // 每行起始的水平偏移，逐行在 0 与 -100 之间交替
        var resetX = -1f
        var resetY = -50f
        while (resetY < maxY) {
            // The first row starts with 0, the second with -100, and so on, which staggers
            // alternate rows.
            resetX = if (resetX == 0f) -100f else 0f
            var x = -50f
            while (x < maxX) {
                // 除首行外，每行第一个水印向下移动一行
                val dy = if (resetY == -50f || x != -50f) 0f else yHeight
                // The first tile moves by the row stagger, and each later one by one tile width
                // plus the gap.
                val dx = if (x == -50f) resetX else xWidth
                Log.d("WatermarkBg", "x $dx , y $dy")
                canvas?.translate(dx, dy)
                layout.draw(canvas)
                x += xWidth
            }
            // 回到行首
            val reset = -(x - xWidth + 50 + resetX)
            Log.d("WatermarkBg", "reset $reset")
            // Example: with xWidth 150 and mdWidth 400, x takes the values -50, 100, 250 and 400,
            // giving four tiles and three steps of 150. After the loop x is 550 and reset is -(450
            // + resetX), which exactly undoes the row's horizontal moves.
            canvas?.translate(reset, 0f)
            resetY += yHeight
        }
        // Undoes the translations made after save.
        canvas?.restore()
    }

    fun dip2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }

    /**
     * Returning false means the view never consumes a touch, so events go to the views under it.
     */
    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        return false
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return false
    }
}
