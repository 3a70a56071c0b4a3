/*
 * Styles table cells. It maps an alignment keyword to a Gravity and sets it on text-like views,
 * and turns known cell background drawable ids into their resource file names for logging or
 * comparison.
 */
package com.ixrenix.apaas.widget.table2

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.ixrenix.apaas.widget.view.FormTextView

internal fun applyCellAlignment(
    view: View,
    align: String,
    colCode: String? = null,
    colIndex: Int = -1,
) {
    // Matching is case-insensitive. For example, "RIGHT" gives CENTER_VERTICAL or END, while
    // "left", an empty string or any unknown value falls to CENTER_VERTICAL or START.
    val gravity = when (align.lowercase()) {
        "center" -> android.view.Gravity.CENTER
        "right" -> android.view.Gravity.CENTER_VERTICAL or android.view.Gravity.END
        else -> android.view.Gravity.CENTER_VERTICAL or android.view.Gravity.START
    }
    // A view matching none of the branches is left unchanged. The FormTextView branch is checked
    // first, so it takes precedence over the plain TextView branch for any view matching both.
    when (view) {
        // 各 app 通栏的 FormTextView / 标准 TextView / EditText 都要设 gravity
        is FormTextView -> view.gravity = gravity
        is TextView -> view.gravity = gravity
        is EditText -> view.gravity = gravity
    }
}

/** 把 background drawable 的 resourceId 转成 u-table2 bg 资源名（drawable 文件名）
 *  （cell_header_bg / cell_content_bg / cell_bottom_bg / cell_middle_bg
 *  / cell_only_top_bg / cell_only_bottom_bg / cell_*_basic_bg / cell_*_compact_bg / cell_*_simplicity_bg）。
 *  未在映射表里的资源返回 "resId=0x<hex>" 兜底。 */
fun drawableResName(resId: Int): String = when (resId) {
    // Only the thirteen ids listed here are named. Any other id is printed with toString(16),
    // which gives lowercase hex with no padding, so 255 becomes "resId=0xff".
    com.ixrenix.apaas.widget.R.drawable.cell_header_bg -> "cell_header_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_content_bg -> "cell_content_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_bottom_bg -> "cell_bottom_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_middle_bg -> "cell_middle_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_only_top_bg -> "cell_only_top_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_only_bottom_bg -> "cell_only_bottom_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_header_compact_bg -> "cell_header_compact_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_bottom_compact_bg -> "cell_bottom_compact_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_header_basic_bg -> "cell_header_basic_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_content_basic_bg -> "cell_content_basic_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_bottom_basic_bg -> "cell_bottom_basic_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_header_simplicity_bg -> "cell_header_simplicity_bg"
    com.ixrenix.apaas.widget.R.drawable.cell_bottom_simplicity_bg -> "cell_bottom_simplicity_bg"
    else -> "resId=0x${resId.toString(16)}"
}
