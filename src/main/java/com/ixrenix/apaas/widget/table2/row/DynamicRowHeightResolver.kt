package com.ixrenix.apaas.widget.table2.row

import kotlin.math.max

/**
 * 动态行高纯计算：行高 = max(预估高度, 动态列最大内容高度 + 上下内边距)。
 * 无状态、无副作用。
 */
internal object DynamicRowHeightResolver {

    /**
     * 计算一行的最终高度（px）。
     *
     * 动态内容高度叠加上下内边距后与预估高度取较大值，预估高度始终作为下限。
     *
     * @param estimatedHeightPx   预估行高（px）
     * @param dynamicNaturalMaxPx 该行动态列中最大内容高度（px）
     * @param verticalPaddingPx   上下内边距之和（px）
     * @return 最终行高 px；保证 `>= estimatedHeightPx`
     */
    fun resolveRowHeight(
        estimatedHeightPx: Int,
        dynamicNaturalMaxPx: Int,
        verticalPaddingPx: Int
    ): Int {
        // For example, content 120 with padding 16 needs 136 and wins over an estimate of 96.
        // Content 60 gives 76, so 96 is kept.
        val contentNeeded = dynamicNaturalMaxPx + verticalPaddingPx
        return max(estimatedHeightPx, contentNeeded)
    }
}
