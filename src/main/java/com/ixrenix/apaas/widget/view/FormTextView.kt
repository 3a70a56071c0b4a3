/*
 * Shows one form string value in a single TextView inside a LinearLayout, with long-press copy of
 * the shown text. refresh turns null data into an empty string and translates non-empty values.
 * setTextContent then cuts the text to maxlength and hides the TextView when it is empty, unless
 * mode is "grid". When both mFillColor and mStrokeColor differ from the sentinel, refresh rebuilds
 * a rounded GradientDrawable background. The stroke width is read only when that background is
 * built, so setStrokeWidth must come before setBackgroundGradientDrawable to take effect.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.util.ReadOnlyCopyHelper

class FormTextView : LinearLayout, FormViewBehavior<String> {

    companion object {
        /**
         * Sentinel for a colour that has not been set yet.
         */
        private const val InvalidColor = -99999999
    }

    /**
     * Zero or less turns truncation off.
     */
    private var maxlength = 0

    /**
     * Stroke width in dp. refresh sets it to 0 for an empty value, and it stays 0 until it is set
     * again.
     */
    var setTextStrokeWidth = 0

    var textView: TextView? = null

    var mFillColor = InvalidColor
    var mStrokeColor = InvalidColor

    var mode = ""

    constructor(context: Context) : super(context) {
        setupView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setupView(context)
    }

    private fun setupView(context: Context) {
        textView = TextView(context)
        addView(textView)
        // addView without params gives the child this LinearLayout's default LayoutParams, so the
        // cast holds.
        val params = textView!!.layoutParams as LayoutParams
        params.height = LayoutParams.MATCH_PARENT
        params.width = LayoutParams.WRAP_CONTENT
        textView?.layoutParams = params
        textView?.gravity = Gravity.CENTER_VERTICAL
        ReadOnlyCopyHelper.setupLongPressCopy(textView!!) {
            // The text is read at press time, so the copy matches what is shown then.
            textView?.text?.toString()
        }
    }

    fun setTypeface(type: Typeface) {
        textView?.typeface = type
    }

    val paint: TextPaint
        get() = textView?.paint!!

    override fun refresh(data: FormViewData<String>?) {
        val value = if (data === null) "" else data.value
        setTextContent(if (!TextUtils.isEmpty(value)) translate(value) else value)
        if (mFillColor != InvalidColor && mStrokeColor != InvalidColor) {
            if (TextUtils.isEmpty(value)) {
                setStrokeWidth(0)
            }
            setBackgroundGradientDrawable(mFillColor, mStrokeColor)
        }
    }

    private fun setTextContent(text: String) {
        if (!TextUtils.isEmpty(text) && maxlength > 0) {
            if (text.length > maxlength) {
                // With maxlength 5, "abcdefgh" shows as "abcde...". The suffix is added on top of
                // the limit.
                val builder = text.substring(0, maxlength) + "..."
                textView?.text = builder
            } else {
                textView?.text = text
            }
        } else {
            textView?.text = text
        }
        // In grid mode the empty text view keeps its space
        if (TextUtils.isEmpty(text) && "grid" != mode) {
            textView?.visibility = GONE
        } else {
            textView?.visibility = VISIBLE
        }
        requestLayout()
    }

    fun setTextMaxLength(maxlength: Int) {
        this.maxlength = maxlength
    }

    override fun getView(): View = this

    override fun setReadonly(readonly: Boolean) {
        // Only turns the text gray. Passing false does not restore the earlier colour.
        if (readonly) {
            textView?.setTextColor(Color.GRAY)
        }
    }


    fun setStrokeWidth(strokeWidth: Int) {
        setTextStrokeWidth = strokeWidth
    }

    fun setBackgroundGradientDrawable(fillColor: Int, strokeColor: Int) {
        mFillColor = fillColor
        mStrokeColor = strokeColor
        // Both sizes go through dp2px, and the corner radius is fixed at 2 dp.
        val strokeWidth = DisplayUtil.dp2px(setTextStrokeWidth.toFloat())
        val cornerRadius = DisplayUtil.dp2px(2f).toFloat()
        val gd = GradientDrawable()
        gd.setColor(fillColor)
        gd.cornerRadius = cornerRadius
        gd.setStroke(strokeWidth, strokeColor)
        setBackgroundDrawable(gd)
    }

    override fun setBackgroundColor(color: Int) {
        // Reuses mStrokeColor and stores color as mFillColor, so later refreshes keep it.
        setBackgroundGradientDrawable(color, mStrokeColor)
    }

    override fun setColor(color: Int) {
        textView?.setTextColor(color)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    fun setTextColor(color: Int) {
        textView?.setTextColor(color)
    }

    fun setMaxLines(maxLines: Int) {
        textView?.maxLines = maxLines
    }

    fun setEllipsize(ellipsize: TextUtils.TruncateAt) {
        textView?.ellipsize = ellipsize
    }

    fun setTextSize(size: Float) {
        textView?.textSize = size
    }

    fun setText(text: String) {
        textView?.text = text
    }

    override fun setGravity(gravity: Int) {
        // Set on both the layout and the TextView, since the TextView fills the height and aligns
        // its own text.
        super.setGravity(gravity)
        textView?.gravity = gravity
    }
}
