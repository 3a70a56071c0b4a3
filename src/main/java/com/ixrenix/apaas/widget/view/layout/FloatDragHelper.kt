/*
 * Pure arithmetic for a draggable floating view: limits from sizes, a drag threshold, clamping
 * into the limits and choosing the nearer side edge on release.
 */
package com.ixrenix.apaas.widget.view.layout

import kotlin.math.abs
import kotlin.math.max

/** 悬浮控件拖动/吸边/落点夹取 — 纯计算，与 View 解耦。 */
object FloatDragHelper {

    const val DRAG_THRESHOLD = 8f

    data class DragLimits(val minX: Float, val maxX: Float, val minY: Float, val maxY: Float)

    data class Position(val x: Float, val y: Float)

    /**
     * 由 wrapper 尺寸与悬浮尺寸反算可拖动范围。
     * 每轴取 `max(edgeMargin, ...)`：悬浮比 wrapper 还大时限位退化为 edgeMargin 而非负数。
     */
    fun computeLimits(
        wrapperW: Float, wrapperH: Float,
        floatW: Float, floatH: Float,
        edgeMargin: Float, bottomInset: Float,
    ): DragLimits {
        /**
         * With wrapper width 1080, float width 200 and margin 48, maxX is 832; minX equals
         * edgeMargin, so maxX is never below minX and coerceIn in clamp cannot throw.
         */
        val maxX = max(edgeMargin, wrapperW - floatW - edgeMargin)
        val maxY = max(edgeMargin, wrapperH - floatH - edgeMargin - bottomInset)
        return DragLimits(edgeMargin, maxX, edgeMargin, maxY)
    }

    /**
     * Sums absolute deltas: dx 5 and dy 4 give 9, which passes the default threshold of 8.
     */
    fun isDrag(accumDx: Float, accumDy: Float, threshold: Float = DRAG_THRESHOLD): Boolean =
        abs(accumDx) + abs(accumDy) >= threshold

    fun clamp(x: Float, y: Float, limits: DragLimits) =
        Position(x.coerceIn(limits.minX, limits.maxX), y.coerceIn(limits.minY, limits.maxY))

    /** 抬手后 X 轴吸边到较近一侧；Y 不动。 */
    fun snapTarget(x: Float, y: Float, floatW: Float, floatH: Float, limits: DragLimits): Position {
        val centerX = x + floatW / 2f
        val left = limits.minX + floatW / 2f
        val right = limits.maxX + floatW / 2f
        // Comparing centers equals comparing x with minX and maxX; ties go to minX, so with limits
        // 48 and 832 an x of 500 snaps to 832.
        val nearX = if (abs(centerX - right) < abs(centerX - left)) limits.maxX else limits.minX
        return Position(nearX, y)
    }
}
