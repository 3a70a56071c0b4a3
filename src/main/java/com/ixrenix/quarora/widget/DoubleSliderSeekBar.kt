/*
 * A custom Android view that draws a horizontal track with two draggable thumbs for choosing a
 * sub-range between a lower and an upper bound, with optional tick marks and value labels. The
 * constructor reads styled attributes and initView seeds the selected range and the top padding.
 * Each measure pass derives the track geometry from the width and places both thumbs from lowRange
 * and upperRange. onDraw paints the rule, track, thumbs and labels, while onTouchEvent moves thumb
 * x coordinates and updateSlideRange turns them back into values for the OnRangeListener. Nothing
 * is drawn until both setUpperLimit and setLowerLimit have received non-blank strings.
 */
package com.ixrenix.quarora.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixrenix.quarora.widget_master.R
import kotlin.math.absoluteValue

class DoubleSliderSeekBar : View {

    constructor(context: Context) : super(context)
    /**
     * If reading any attribute throws, the exception is printed, fields not yet read keep their
     * defaults and initView is skipped. The one-argument constructor never calls initView either.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        try {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.DoubleSliderSeekBar)
            lineWidth =
                attributes.getDimension(R.styleable.DoubleSliderSeekBar_lineHeight, 1f)
            textSize = attributes.getDimension(R.styleable.DoubleSliderSeekBar_textSize, 12f)
                .toInt()
            textColor =
                attributes.getColor(R.styleable.DoubleSliderSeekBar_textColor, Color.GRAY)

            // 前景色
            inColor = attributes.getColor(R.styleable.DoubleSliderSeekBar_inColor, Color.BLUE)
            // 背景色
            outColor = attributes.getColor(R.styleable.DoubleSliderSeekBar_outColor, Color.WHITE)
            // Stored as an Int, but thumbs are drawn with radius / 2 as their radius, so this
            // value acts as the thumb diameter. Integer division applies, e.g. 41 gives 20.
            radius = attributes.getDimension(R.styleable.DoubleSliderSeekBar_radius, 40f).toInt()
            circleOutColor =
                attributes.getColor(R.styleable.DoubleSliderSeekBar_circleOutColor, Color.BLUE)
            circleW =
                attributes.getDimension(R.styleable.DoubleSliderSeekBar_circleW, 1f).toInt()

            hasRule = attributes.getBoolean(R.styleable.DoubleSliderSeekBar_hasRule, false)
            ruleColor =
                attributes.getColor(R.styleable.DoubleSliderSeekBar_ruleColor, Color.BLUE)
            ruleTextColor =
                attributes.getColor(R.styleable.DoubleSliderSeekBar_ruleTextColor, Color.BLUE)

            unit = attributes.getString(R.styleable.DoubleSliderSeekBar_sb_unit) ?: ""
            // Number of intervals drawRuleView divides the bound range into.
            share = attributes.getInteger(R.styleable.DoubleSliderSeekBar_share, 10)

            ruleUnit = attributes.getString(R.styleable.DoubleSliderSeekBar_ruleUnit) ?: ""
            ruleTextSize = attributes.getDimension(R.styleable.DoubleSliderSeekBar_ruleTextSize, 10f)
                .toInt()
            ruleLineHeight = attributes.getDimension(R.styleable.DoubleSliderSeekBar_ruleLineHeight, 5f)
                .toInt()
            // Read as integers and kept as floats. These are the track's bounds, and setLowerLimit
            // and setUpperLimit overwrite them.
            lowValue = attributes.getInteger(R.styleable.DoubleSliderSeekBar_lowValue, 0).toFloat()
            upperValue = attributes.getInteger(R.styleable.DoubleSliderSeekBar_upperValue, 100)
                .toFloat()

            seekBarPaddingLeft =
                attributes.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingLeft, 20f)
            seekBarPaddingRight =
                attributes.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingRight, 20f)
            seekBarPaddingTop =
                attributes.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingTop, 10f)
            seekBarPaddingBottom =
                attributes.getDimension(R.styleable.DoubleSliderSeekBar_seekBar_paddingBottom, 10f)
            attributes.recycle()
            initView()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private var lineWidth: Float = 1f   // 线的宽度
    private var linePaint: Paint? = null
    private var circlePaint: Paint? = null
    private var textPaint: Paint? = null
    private var textHeight = 5f
    private var lineLength = 400f   // 滑动部分的长度
    private var radius = 20 // 滑动点的半径
    private var circleW = 1 // 小圆点外环线的粗细
    private var textSize = 12
    private var textColor = Color.GRAY    // 文字颜色
    private var slideLowX = 0f    // 第一个滑动点x坐标
    private var slideUpperX = 100f    // 第二个滑动点x坐标
    /**
     * Both stay null until the limit setters run. onDraw returns early while either is blank.
     */
    private var lowLimit: String? = null
    private var upperLimit: String? = null
    private var upperValue = 100f     // 变量区间上限值
    private var lowValue = 0f        // 变量区间下限值
    /**
     * The selected values. getMeasureWidth places the thumbs from these, and touches write them
     * back through updateSlideRange.
     */
    private var upperRange = 100f     // 第二个滑动点对应的值
    private var lowRange = 0f        // 第一个滑动点对应的值
    private var unit: String? = ""          //  文字的单位
    private var share = 10        // 刻度等分总数
    private var ruleUnit: String? = ""      // 刻度单位
    private var ruleTextSize: Int = 10
    private var ruleLineHeight: Int = 5
    private var inColor: Int = Color.BLUE
    private var outColor: Int = Color.BLUE
    private var circleInColor: Int = Color.WHITE
    private var circleOutColor: Int = Color.BLUE
    private var ruleColor: Int = Color.BLUE
    private var ruleTextColor: Int = Color.BLUE

    private var seekBarPaddingLeft : Float = 20f
    private var seekBarPaddingRight : Float = 20f
    private var seekBarPaddingTop : Float = 10f
    private var seekBarPaddingBottom : Float = 10f
    /**
     * Placeholder geometry. getMeasureWidth overwrites lineStart, lineEnd and lineLength on every
     * measure.
     */
    private var lineStart = seekBarPaddingLeft
    private var lineEnd = lineLength + seekBarPaddingLeft
    /**
     * Recomputed in each onDraw. Touch hit-testing uses the value from the last draw.
     */
    private var lineY = 100f    // 线距离View顶部的距离
    private var painRulePaint: Paint? = null
    private var hasRule: Boolean = false
    private var isReadOnly = false

    private var onRangeListener: OnRangeListener? = null

    /**
     * Reserves room above the track for labels by adding the larger of textSize and ruleTextSize +
     * ruleLineHeight to the top padding. For example, 12 versus 10 + 5 adds 15, so 10 becomes 25.
     * Because it adds, calling this more than once would keep growing the padding.
     */
    private fun initView() {
        lowRange = lowValue
        upperRange = upperValue

        var scaleHeight = textSize
        if (hasRule) {
            scaleHeight = scaleHeight.coerceAtLeast(ruleTextSize + ruleLineHeight)
        }
        seekBarPaddingTop += scaleHeight
        if (upperLimit.isNullOrBlank() || lowLimit.isNullOrBlank()) return
        slideLowX = lineStart
        slideUpperX = lineEnd
    }

    /**
     * Width is measured first, and that pass also recomputes the track and thumb positions.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(getMeasureWidth(widthMeasureSpec), getMeasureHeight(heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (upperLimit.isNullOrBlank() || lowLimit.isNullOrBlank()) return
        // Example: height 82, bottom padding 10, radius 40 gives lineY 82 - 10 - 20 = 52, and then
        // textHeight 52 - 20 - 15 = 17.
        lineY = height - seekBarPaddingBottom - radius / 2  // 底线距离画布底边的距离期望为10，则经过坐标转换后为上边距离顶边的距离
        textHeight = lineY - radius / 2 - 15    // 文字的y坐标，底边y的基础上上移一个半径再上移让文字底端在半径之上
        // The rule is painted before the track so the track and thumbs cover it.
        if (hasRule) {
            drawRuleView(canvas)
        }

        // Paints are created on the first draw and reused, and every property is set again on each
        // draw.
        if (linePaint == null) {
            linePaint = Paint()
        }

        linePaint?.isAntiAlias = true
        linePaint?.strokeWidth = lineWidth

        linePaint?.color = inColor
        linePaint?.strokeCap = Paint.Cap.ROUND
        // The segment between the thumbs uses inColor. The two outer segments, drawn next, use
        // outColor.
        canvas.drawLine(slideLowX, lineY, slideUpperX, lineY, linePaint!!)

        linePaint?.color = outColor
        linePaint?.strokeCap = Paint.Cap.ROUND

        canvas.drawLine(lineStart, lineY, slideLowX, lineY, linePaint!!)
        canvas.drawLine(slideUpperX, lineY, lineEnd, lineY, linePaint!!)

        if (circlePaint == null) {
            circlePaint = Paint()
        }
        circlePaint?.isAntiAlias = true
        circlePaint?.style = Paint.Style.FILL
        circlePaint?.color = circleInColor
        // Each thumb is filled first and then stroked with the ring colour. Its centre is radius /
        // 2 left of the slide x and radius / 30 above the line, both by integer division: radius
        // 40 gives offsets 20 and 1.
        canvas.drawCircle(slideLowX - radius / 2, lineY - radius / 30, (radius / 2).toFloat(), circlePaint!!)
        canvas.drawCircle(slideUpperX - radius / 2, lineY - radius / 30, (radius / 2).toFloat(), circlePaint!!)

        circlePaint?.style = Paint.Style.STROKE
        circlePaint?.color = circleOutColor
        circlePaint?.strokeWidth = circleW.toFloat()
        canvas.drawCircle(slideLowX - radius / 2, lineY - radius / 30, (radius / 2).toFloat(), circlePaint!!)
        canvas.drawCircle(slideUpperX - radius / 2, lineY - radius / 30, (radius / 2).toFloat(), circlePaint!!)

        if (textPaint == null) {
            textPaint = Paint()
        }

        textPaint?.color = textColor
        textPaint?.textSize = textSize.toFloat()
        textPaint?.isAntiAlias = true

        // Values pass through formatText, so decimalDigits controls what is shown. The unit is
        // appended only when it is not blank.
        val lowText = if (!unit.isNullOrBlank()) {
            "${lowRange.toString().formatText()}$unit"
        }
        else {
            lowRange.toString().formatText()
        }

        val upText = if (!unit.isNullOrBlank()) {
            "${upperRange.toString().formatText()}$unit"
        }
        else {
            upperRange.toString().formatText()
        }

        // Label width is estimated at 5 px per character. For example, "25" with slideLowX 200 and
        // radius 40 starts at 200 - 20 - 10 = 170.
        canvas.drawText(lowText, slideLowX - radius / 2 - lowText.length * 5, textHeight, textPaint!!)
        canvas.drawText(upText, slideUpperX - radius / 2 - upText.length * 5, textHeight, textPaint!!)
    }

    private fun getMeasureHeight(heightMeasureSpec: Int): Int {
        val mode = MeasureSpec.getMode(heightMeasureSpec)
        val size = MeasureSpec.getSize(heightMeasureSpec)
        val realH = if (mode == MeasureSpec.EXACTLY) {
            // EXACTLY keeps at least the content height. AT_MOST is capped at that height, and
            // UNSPECIFIED uses it. Example: radius 40, top padding 22, bottom 10 gives 82.
            size.coerceAtLeast((radius  + seekBarPaddingTop +seekBarPaddingBottom + 10).toInt())
        } else if (mode == MeasureSpec.AT_MOST) {
            size.coerceAtMost((radius  + seekBarPaddingTop +seekBarPaddingBottom + 10).toInt())
        } else {
            (radius  + seekBarPaddingTop +seekBarPaddingBottom + 10).toInt()
        }
        return realH
    }

    /**
     * EXACTLY keeps at least paddings plus 2 * radius. Any other mode takes the smaller of the
     * spec size and that minimum: AT_MOST 500 with paddings 20, 20 and radius 40 gives 120.
     */
    private fun getMeasureWidth(widthMeasureSpec: Int): Int {
        val mode = MeasureSpec.getMode(widthMeasureSpec)
        val size = MeasureSpec.getSize(widthMeasureSpec)
        val realW = if (mode == MeasureSpec.EXACTLY) {
            size.coerceAtLeast((seekBarPaddingLeft + seekBarPaddingRight + radius * 2).toInt())
        } else {
            size.coerceAtMost((seekBarPaddingLeft + seekBarPaddingRight + radius * 2).toInt())
        }
        // Derives the track from the measured width and places both thumbs at their current values
        // on every measure pass. Example: width 500, paddings 20 and 20, radius 40 gives lineLength
        // 420, lineStart 40, lineEnd 460.
        lineLength = realW - seekBarPaddingLeft -seekBarPaddingRight - radius
        lineStart = seekBarPaddingLeft + radius / 2
        lineEnd = lineLength + seekBarPaddingLeft + radius / 2
        slideLowX = valueToX(lowRange)
        slideUpperX = valueToX(upperRange)
        return realW
    }

    /**
     * One tick per step from lowValue to upperValue, each mapped to x the same way valueToX does.
     * The tick is drawn upward from lineY by ruleLineHeight, with its centred label sitting on the
     * tick's top. A bound not on the step is skipped: 0..105 with share 10 gives step 10 and ticks
     * only up to 100.
     */
    private fun drawRuleView(canvas: Canvas) {
        if (painRulePaint == null) {
            painRulePaint = Paint()
        }

        painRulePaint?.strokeWidth = 1f
        painRulePaint?.textSize = ruleTextSize.toFloat()
        painRulePaint?.textAlign = Paint.Align.CENTER
        painRulePaint?.isAntiAlias = true
        var lowTextRule = lowValue
        var upTextRule = upperValue

        // The step is an integer share of the range, e.g. 0..100 with share 10 gives 10. A range
        // narrower than share gives step 1.
        val unitTemp = ((upTextRule.toInt() - lowTextRule.toInt()) / share).coerceAtLeast(1)
        for (i in lowTextRule.toInt()..upTextRule.toInt() step unitTemp) {
            // This reads the track-length field. The local declared on the next line shadows it
            // only from there on and holds the tick's top y.
            val x = lineStart + (i - lowValue) * lineLength / (upperValue - lowValue)
            val lineLength = lineY - ruleLineHeight

            painRulePaint?.color = ruleColor
            canvas.drawLine(x, lineY, x, lineLength, painRulePaint!!)

            painRulePaint?.color = ruleTextColor
            val text = "$i$ruleUnit"
            canvas.drawText(text, x, lineLength, painRulePaint!!)
        }
    }

    /**
     * A touch counts only within radius / 2 of lineY vertically and within radius / 2 of a thumb's
     * x. Read-only mode returns false before any handling. Otherwise the method returns true so
     * the rest of the gesture keeps arriving.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        super.onTouchEvent(event)
        if (isReadOnly) return false

        val x = event.x
        val y = event.y
        val isFlag = (lineY - y).absoluteValue < radius / 2

        val isLowTouchFlag = isFlag && (x - slideLowX).absoluteValue < radius / 2
        val isUpTouchFlag = isFlag && (x - slideUpperX).absoluteValue < radius / 2
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // The first matching branch wins, so the low thumb takes priority where the two
                // hit areas overlap. A tap on an outer segment jumps that thumb straight to the
                // tap.
                when {
                    isLowTouchFlag -> {
                        isLowerMoving = true
                    }
                    isUpTouchFlag -> {
                        isUpperMoving = true
                    }
                    // 左边线
                    x in lineStart..slideLowX - radius / 2 && isFlag -> {
                        // Passing x through formatText truncates it to decimalDigits places. With
                        // 0 digits, 123.7 becomes "123" and then 123f.
                        slideLowX = x.toString().formatText().toFloat()
                        updateSlideRange()
                        postInvalidate()
                    }
                    // 右边线
                    x in slideUpperX + radius / 2..lineEnd && isFlag -> {
                        slideUpperX = x.toString().formatText().toFloat()
                        updateSlideRange()
                        postInvalidate()
                    }
                }
            }

            MotionEvent.ACTION_MOVE -> {
                // 左端移动
                if (isLowerMoving) {
                    // The move is accepted down to radius / 2 before lineStart and then clamped.
                    // With lineStart 40 and radius 40, x 25 sets 40, while x 15 is ignored and the
                    // thumb stays. The thumb must also stay at least radius left of the upper
                    // thumb.
                    if (x <= slideUpperX - radius && x >= lineStart - radius / 2) {
                        slideLowX = x.toString().formatText().toFloat()
                        if (slideLowX < lineStart) {  // 越界检测
                            slideLowX = lineStart
                        }
                        updateSlideRange()
                        postInvalidate()
                    }
                }
                // 右端移动
                else if (isUpperMoving) {
                    // Mirrors the low thumb: at least radius right of the low thumb, accepted up
                    // to radius / 2 past lineEnd and clamped to lineEnd.
                    if (x >= slideLowX + radius && x <= lineEnd + radius / 2) {
                        slideUpperX = x.toString().formatText().toFloat()
                        if (slideUpperX > lineEnd) {
                            slideUpperX = lineEnd
                        }
                        updateSlideRange()
                        postInvalidate()
                    }
                }
            }

            // Both flags clear, so the next ACTION_DOWN has to hit a thumb again before moves take
            // effect.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                isLowerMoving = false
                isUpperMoving = false
            }
        }
        return true
    }

    // 更新滑动范围
    private fun updateSlideRange() {
        val lowText = computeRange(slideLowX).toString().formatText()
        lowRange = lowText.toFloat()
        val upText = computeRange(slideUpperX).toString().formatText()
        upperRange = upText.toFloat()
        if (onRangeListener != null) {
            onRangeListener?.onRange(upText, lowText)
        }
    }
    
    /**
     * Inverse of valueToX: x 145 with lineStart 40, lineLength 420 and bounds 0..100 gives 105 *
     * 100 / 420 = 25.
     */
    private fun computeRange(range: Float): Float {
        return lowValue + (range - lineStart) * (upperValue - lowValue) / lineLength
    }

    private fun valueToX(value: Float): Float {
        // Equal bounds would divide by zero, so the thumb is put at the track start.
        if (upperValue == lowValue) return lineStart
        return lineStart + (value - lowValue) * lineLength / (upperValue - lowValue)
    }
    /**
     * Only one flag can be set per gesture, because ACTION_DOWN picks at most one branch.
     */
    private var isLowerMoving = false //左边滑块移动
    private var isUpperMoving = false // 右边滑块移动

    /**
     * A blank argument falls back to the limit string and then to 100 or 0. A non-numeric string
     * makes toFloat throw NumberFormatException. A thumb's x moves only for a non-blank argument
     * that differs from its bound; otherwise the next measure repositions it from the range. The
     * listener gets the raw arguments with isSet true.
     */
    fun setRangeValue(upperValue: String?, lowValue: String?) {
        this.upperRange =
            (if (!upperValue.isNullOrBlank()) upperValue.toFloat() else if (!upperLimit.isNullOrBlank()) upperLimit?.toFloat() else 100.0f) ?: 100.0f

        this.lowRange =
            (if (!lowValue.isNullOrBlank()) lowValue.toFloat() else if (!lowLimit.isNullOrBlank()) lowLimit?.toFloat() else 0.0f) ?: 0.0f

        if (!lowValue.isNullOrBlank() && this.lowRange != this.lowValue) {
            slideLowX = valueToX(this.lowRange)
        }
        if (!upperValue.isNullOrBlank() && this.upperRange != this.upperValue) {
            slideUpperX = valueToX(this.upperRange)
        }

        if (!upperValue.isNullOrBlank() || !lowValue.isNullOrBlank()) {
            onRangeListener?.onRange(upperValue, lowValue, true)
        }
        postInvalidate()
    }


    /**
     * Sets the upper bound and resets the selected upper value to it, with blank meaning 100.
     * Thumb x is not recomputed here; a later measure does that. A non-blank limit is one of the
     * two conditions for drawing.
     */
    fun setUpperLimit(upperValue: String?) {
        this.upperLimit = upperValue
        this.upperRange = if (!upperLimit.isNullOrBlank()) upperLimit!!.toFloat() else 100f
        this.upperValue = upperRange
        postInvalidate()
    }

    /**
     * Mirrors setUpperLimit for the lower bound, with blank meaning 0.
     */
    fun setLowerLimit(lowValue: String?) {
        this.lowLimit = lowValue
        this.lowRange = if (!lowLimit.isNullOrBlank()) lowLimit!!.toFloat() else 0f
        this.lowValue = lowRange
        postInvalidate()
    }

    fun setUnit(unit : String) {
        this.unit = unit
        postInvalidate()
    }

    /**
     * Only stores the flag. onTouchEvent ignores touches while it is set.
     */
    fun setReadOnly(isReadOnly : Boolean) {
        this.isReadOnly = isReadOnly
    }

    /**
     * Number of fraction digits formatText keeps or pads to. It applies from the next format
     * onward and triggers no redraw.
     */
    var decimalDigits = 0
        set(value) {
            field = value
        }

    /**
     * Returns empty for null or empty input and "NAN" when the text, with commas removed, is not a
     * number. Otherwise the sign is split off and the fraction is truncated (not rounded) or
     * zero-padded to decimalDigits. With 2 digits, "3.14159" gives "3.14", "5" gives "5.00" and
     * "-0.5" gives "-0.50". With 0 digits, "25.0" gives "25".
     */
    private fun String?.formatText(): String{
        if (TextUtils.isEmpty(this)) return ""
        var text = (this ?: "").replace(",", "")
        val isLegal = text.isSafeText()
        if (!isLegal) {
            return "NAN"
        }
        var isNegative = false
        if (text.startsWith("-")) {
            isNegative = true
            text = text.substring(1)
        }
        var confirmText: String? = null
        if (text.indexOf(".") != -1) {
            confirmText = text.substring(text.indexOf("."))
            confirmText = confirmText.replace(".", "")
            if (confirmText.length > decimalDigits) {
                confirmText = confirmText.substring(0, decimalDigits)
            }
            if (confirmText.length < decimalDigits) {
                confirmText += "0".repeat( decimalDigits - confirmText.length)
            }
            text = text.substring(0, text.indexOf('.'))
        } else {
            if (decimalDigits > 0) {
                confirmText = ".".plus("0".repeat(decimalDigits))
            }
        }
        val stringBuilder = StringBuilder(text)
        if (isNegative) {
            stringBuilder.insert(0, '-')
        }
        if (!confirmText.isNullOrBlank()) {
            confirmText = if (confirmText.indexOf(".") != -1) confirmText else ".".plus(confirmText)
            stringBuilder.append(confirmText)
        }
        return stringBuilder.toString()
    }

    private fun String.isSafeText(): Boolean {
        return try {
            toDouble()
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * upperRange comes first. isSet is true only when the call comes from setRangeValue.
     */
    interface OnRangeListener {
        fun onRange(upperRange: String?, lowRange: String?, isSet: Boolean = false)
    }

    /**
     * Holds a single listener; a new one replaces the previous one.
     */
    fun setOnRangeListener(onRangeListener: OnRangeListener) {
        this.onRangeListener = onRangeListener
    }
}
