package com.ixrenix.apaas.widget.table2.row

import android.graphics.Typeface
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint

import com.ixrenix.apaas.utils.DisplayUtil

/**
 * 基于 StaticLayout 的单元格内容高度测量工具。
 *
 * 仅白名单类型（见 [shouldMeasure]）需要测量。
 *
 * 测量配置：
 * - textSize 默认 15sp
 * - typeface = Typeface.DEFAULT（默认字体）
 * - letterSpacing = 0（默认）
 * - includePad = false
 * - lineSpacingMultiplier = 1.0f（默认行间距）
 * - maxLines 默认 Int.MAX_VALUE（无行数限制）
 */
internal object CellMeasurer {

    /** 白名单：参与动态行高计算的控件类型 */
    val MEASURE_WHITELIST: Set<String> = setOf(
        "text", "textinput", "button",
        "dropdownbox", "memberpicker", "objpicker",
        "number", "currency"
    )

    /**
     * 是否为数字类型（number / currency）。
     */
    fun isNumberLike(type: String): Boolean =
        type == "number" || type == "currency"

    /** 构建测量用的 TextPaint */
    private fun getTextPaint(textSizeSp: Float): TextPaint {
        // A new paint is built on every call, so each measurement uses exactly the requested text
        // size.
        val textSizePx = DisplayUtil.sp2px(textSizeSp)
        return TextPaint().apply {
            this.textSize = textSizePx.toFloat()
            this.typeface = Typeface.DEFAULT
            // 不设置 letterSpacing（= 0），不设 fontFeatureSettings
            this.isAntiAlias = true
        }
    }

    /**
     * 测量文本内容所需的高度。
     *
     * @param text 待测量的文本内容
     * @param columnWidthPx 可用宽度（px）
     * @param maxLines 最大行数，默认不限制
     * @param textSizeSp 文字大小，默认15sp
     * @return 测量高度（px），空文本返回 0
     */
    fun measure(
        text: String,
        columnWidthPx: Float,
        maxLines: Int = Int.MAX_VALUE,
        textSizeSp: Float = 15f
    ): Int {
        // Empty text returns 0 without building a layout. Number-like columns still measure empty
        // text, so the caller applies their minimum afterwards.
        if (text.isEmpty()) return 0
        val textPaint = getTextPaint(textSizeSp)
        // The width is truncated to whole pixels, e.g. 120.9f wraps at 120 px. Callers must pass a
        // positive width, and the calculator keeps it at least 1.
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, textPaint, columnWidthPx.toInt())
            .setAlignment(Layout.Alignment.ALIGN_NORMAL)
            .setLineSpacing(0f, 1f)
            .setIncludePad(false)
            .setMaxLines(maxLines)
            .build()
        // With includePad false and a 1.0 multiplier, this is the plain sum of line heights,
        // limited by maxLines.
        return layout.height
    }

    /**
     * 判断给定类型是否在白名单中，即是否需要测量。
     *
     * @param type 控件类型名称
     * @return true 表示需要测量
     */
    fun shouldMeasure(type: String): Boolean {
        // This is an exact, case-sensitive match against the whitelist.
        return type in MEASURE_WHITELIST
    }
}
