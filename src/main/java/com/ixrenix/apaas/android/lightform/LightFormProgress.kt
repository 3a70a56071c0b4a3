/*
 * A horizontal strip with a 44dp close icon and a centred title, styled by a ProgressStyle. In
 * PROGRESS style, onDraw fills the left part of the strip in proportion to progress and paints the
 * rest in the style background. The progress and style setters ignore unchanged values and
 * invalidate the view. Changing the style re-runs updateStyle for the icon, colours and text. Taps
 * on the strip and on the close icon pass the current style to callBack.
 */
package com.ixrenix.apaas.android.lightform

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

class LightFormProgress : LinearLayout {

    /**
     * Clamped to 0..100, so 150 is stored as 100 and -5 as 0. The title is refreshed only in
     * PROGRESS style, because the other styles show fixed messages.
     */
    var progress : Int = 0
        set(value) {
            if (value == field) {
                return
            }
            var temp = value
            if (value < 0) {
                temp = 0
            }
            if (value > 100) {
                temp = 100
            }
            field = temp
            if (style == ProgressStyle.PROGRESS) titleView.text = "下载进度：\\(var)%".translate(temp.toString())

            invalidate()
        }

    /**
     * The default PROGRESS never passes through this setter, so the init block calls updateStyle
     * itself.
     */
    var style : ProgressStyle = ProgressStyle.PROGRESS
        set(value) {
            if (field == value) {
                return
            }
            field = value
            updateStyle()
            invalidate()
        }

    var callBack : LightFormProgressCallBack? = null

    /**
     * These views and paints are declared above the init block, so Kotlin creates them before init
     * uses them.
     */
    private var closeView = ImageView(context)
    private var titleView = TextView(context)
    private var progressPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var bgPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    init {
        var params = LayoutParams(DisplayUtil.dp2px(44f), ViewGroup.LayoutParams.MATCH_PARENT)
        closeView.scaleType = ImageView.ScaleType.CENTER
        addView(closeView, params)

        titleView.textSize = 12f
        titleView.textAlignment = TEXT_ALIGNMENT_CENTER
        addView(titleView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        progressPaint.color = ColorUtil.parseColor("#CCF1FF")

        // Set once from the initial PROGRESS style and never updated later. This matches, because
        // onDraw paints only in PROGRESS style.
        bgPaint.color = style.bgcolor

        // ViewGroup 默认不调用 onDraw，需关闭 willNotDraw 才能绘制进度
        setWillNotDraw(false)

        updateStyle()

        setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                callBack?.didTouchProgress(style)
            }
        })

        closeView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View?) {
                callBack?.didTouchClose(style)
            }
        })
    }

    /**
     * Example: with width 200px and progress 30, pixels 0..60 are painted in progressPaint and
     * 60..200 in bgPaint.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if (style != ProgressStyle.PROGRESS) {
            return
        }

        // This local shadows the view's width, so the full width is read below as this.width.
        val width = (width * (progress / 100f)).toInt()
        val progressRect = Rect(0, 0, width, height)
        canvas.drawRect(progressRect, progressPaint)
        // At 100% the fill covers the whole strip and no background rectangle is drawn.
        if (this.width == width) {
            return
        }
        val bgRect = Rect(width, 0, this.width, this.height)
        canvas.drawRect(bgRect, bgPaint)
    }

    /**
     * Sets the close icon tint, the title colour, the view background and the title text from the
     * current style. In PROGRESS style the text uses the current progress value.
     */
    private fun updateStyle() {
        closeView.setImageBitmap(IconDataManager.getIcon(context, "close", style.buttonColor, 18))
        titleView.setTextColor(style.titleColor)
        setBackgroundColor(style.bgcolor)

        when (style) {
            ProgressStyle.PROGRESS -> titleView.text = "下载进度：\\(var)%".translate(progress.toString())
            ProgressStyle.SUCCESS -> titleView.text = "插件下载成功，如表单无法正常加载，点击重启应用".translate()
            ProgressStyle.FAILURE -> titleView.text = "插件下载失败，如表单无法正常加载，点击重新下载".translate()
        }
    }
}
