/*
 * Shows a horizontal X5 download banner with a close icon and a status text. In PROGRESS style it
 * fills a share of its width that matches progress, drawn over a background colour. Setting style
 * or progress updates the text and redraws the view. Taps on the bar or on the icon go to callBack
 * together with the current style.
 */
package com.ixrenix.quarora.visittimeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.manager.IconDataManager

class VisitTimeLineProgress: LinearLayout {

    var callBack: VisitTimelineProgressCallBack? = null

    var progress = 0
        set(value) {
            // An unchanged value returns early. Other values are clamped to 0..100, so 150 is
            // stored as 100 and -5 as 0.
            if (value == field) return
            field = if (value < 0) {
                0
            } else if (value > 100) {
                100
            } else {
                value
            }
            titleView.text = translate("下载进度：\\(var)%", field.toString())
            invalidate()
        }

    var style = ProgressStyle.PROGRESS
        set(value) {
            // Setting the same style again skips the icon, colour and text refresh.
            if (field == value) return
            field = value
            updateStyle()
            invalidate()
        }

    private var closeView = ImageView(context)

    private var titleView = TextView(context)

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bgPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    constructor(context: Context) : super(context) {
        setUp()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setUp()
    }

    constructor(context: Context,
                attrs: AttributeSet?,
                defStyleAttr: Int,
                defStyleRes: Int)
            : super(context, attrs, defStyleAttr, defStyleRes) {
        setUp()
    }

    private fun setUp() {
        // The close icon is 44dp wide and as tall as the bar. The title matches the parent width
        // and wraps its height.
        addView(closeView, LayoutParams(DisplayUtil.dp2px(44f), -1))
        closeView.scaleType = ImageView.ScaleType.CENTER
        titleView.textSize = 12f
        titleView.textAlignment = View.TEXT_ALIGNMENT_CENTER
        addView(titleView, LayoutParams(-1, -2))

        progressPaint.color = ColorUtil.parseColor("#CCF1FF")
        // Set once from the initial PROGRESS style. bgPaint is drawn only in that style.
        bgPaint.color = style.bgcolor
        // Without this call, a LinearLayout skips onDraw and the progress fill would never appear.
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

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (style != ProgressStyle.PROGRESS) return
        // For example, a width of 300 px at progress 40 gives a filled width of 120 px. The
        // remaining 180 px are painted with bgPaint.
        val width = (width * (progress / 100f)).toInt()
        canvas?.drawRect(Rect(0, 0, width, height), progressPaint)
        // At 100% nothing is left to paint with the background colour.
        if (width == getWidth()) return
        canvas?.drawRect(Rect(width, 0, getWidth(), height), bgPaint)
    }

    private fun updateStyle() {
        // Each style supplies its own icon colour, text colour, background and message.
        closeView.setImageBitmap(IconDataManager.getIcon(context, "close", style.buttonColor, 18))
        titleView.setTextColor(style.titleColor)
        setBackgroundColor(style.bgcolor)
        when(style) {
            ProgressStyle.PROGRESS -> titleView.text = translate("下载进度：\\(var)%", progress.toString())
            ProgressStyle.SUCCESS -> titleView.text = translate("插件下载成功，如表单无法正常加载，点击重启应用")
            ProgressStyle.FAILURE -> titleView.text = translate("插件下载失败，如表单无法正常加载，点击重新下载")
        }
    }
}
