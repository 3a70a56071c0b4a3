/*
 * Names the width classes of filter items and turns each class into Yoga layout sizes. The width
 * is a share of the screen width in dp, less 24, and is converted back to pixels. Only the fixed
 * class gets flexGrow 0.
 */
package com.ixrenix.apaas.vm.protocol

import android.content.res.Resources
import com.facebook.yoga.YogaNode
import com.ixrenix.apaas.utils.DisplayUtil

enum class FilterItemType {
    NONE,

    MIN_NORMAL,     // 小于等于正常排版，但是小于满屏
    MIN_LARGE,      // 正常排版 > x <= 满屏
    HALF_LINE,      // 排版 > 半屏 <= 满屏

    SORT_OR_ADVANCE,        // 排序搜索占位

    MIN_LESS_THAN_SCREEN,
    WHOLE_LINE,

    FIXED_LESS_THAN_NORMAL, // 固定大小 40Pt

    ;

    companion object {

        fun configYogaNode(type: FilterItemType, node: YogaNode) {
            val scale = Resources.getSystem().displayMetrics.density
            // With a 1080px screen at density 3, wholeWidth is 360dp. MIN_NORMAL then gives 0.25 ×
            // 336 = 84dp, which is 252px.
            val width = itemWidth(type, DisplayUtil.screenWidth() / scale) * scale
            // 只有筛选排序按钮是固定长度的
            val flexGrow = when (type) {
                FIXED_LESS_THAN_NORMAL -> 0.0f
                else -> 1.0f
            }

            node.flexGrow = flexGrow
            node.setMinWidth(width)
            node.setMinHeight(DisplayUtil.dp2px(40f).toFloat())
            node.setWidth(width)
        }

        fun itemWidth(type: FilterItemType, wholeWidth: Float): Float {
            return when (type) {
                MIN_NORMAL -> 0.25f * (wholeWidth - 24)
                MIN_LARGE -> 0.35f * (wholeWidth - 24)
                HALF_LINE, SORT_OR_ADVANCE -> 0.45f * (wholeWidth - 24)
                MIN_LESS_THAN_SCREEN -> 0.65f * (wholeWidth - 24)
                WHOLE_LINE -> 0.9f * (wholeWidth - 24)
                FIXED_LESS_THAN_NORMAL -> 40f
                else -> 0f
            }
        }
    }

}
