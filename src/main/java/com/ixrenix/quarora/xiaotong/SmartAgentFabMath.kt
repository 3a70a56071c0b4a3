/*
 * Pure pixel geometry for a draggable floating button: detecting a drag, picking the nearer screen
 * edge, clamping positions while dragging or when fully visible, and computing snap and tuck
 * offsets. Nothing is stored; callers pass sizes, gaps and positions and combine the results.
 */
package com.ixrenix.quarora.xiaotong

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

object SmartAgentFabMath {
    private const val OUT_LEFT_RATIO = 0.6f
    private const val IN_RIGHT_RATIO = 0.4f
    const val SNAP_TRIGGER_DP = 46

    /**
     * fromSp maps any value other than "left", including null, to RIGHT.
     */
    enum class EdgeSide(val spValue: String) {
        LEFT("left"),
        RIGHT("right");

        companion object {
            fun fromSp(value: String?): EdgeSide {
                return if (LEFT.spValue == value) LEFT else RIGHT
            }
        }
    }

    fun isDrag(dx: Float, dy: Float, thresholdPx: Int): Boolean {
        return abs(dx) > thresholdPx || abs(dy) > thresholdPx
    }

    fun decideEdgeSide(centerX: Int, parentWidth: Int): EdgeSide {
        val centerLine = parentWidth / 2
        return if (centerX < centerLine) EdgeSide.LEFT else EdgeSide.RIGHT
    }

    fun clampDragX(x: Int, viewWidth: Int, parentWidth: Int): Int {
        // While dragging, 40% of the view's width stays on screen at either edge: a width of 100
        // in a parent of 1000 allows x from -60 to 960.
        val minX = -(viewWidth * OUT_LEFT_RATIO).roundToInt()
        val maxX = parentWidth - (viewWidth * IN_RIGHT_RATIO).roundToInt()
        return x.coerceIn(minX, maxX)
    }

    fun clampDragY(y: Int, viewHeight: Int, parentHeight: Int, minTopPx: Int, bottomGapPx: Int): Int {
        // The max keeps the upper bound from falling below minTopPx when the parent is too short,
        // which would otherwise make coerceIn throw.
        return y.coerceIn(minTopPx, max(minTopPx, parentHeight - viewHeight - bottomGapPx))
    }

    fun clampVisibleX(x: Int, viewWidth: Int, parentWidth: Int): Int {
        return x.coerceIn(0, max(0, parentWidth - viewWidth))
    }

    fun clampVisibleY(y: Int, viewHeight: Int, parentHeight: Int, minTopPx: Int, bottomGapPx: Int): Int {
        return y.coerceIn(minTopPx, max(minTopPx, parentHeight - viewHeight - bottomGapPx))
    }

    fun snapTargetX(side: EdgeSide, fabSizePx: Int, hostWidth: Int, edgeGapPx: Int): Int {
        return when (side) {
            EdgeSide.LEFT -> edgeGapPx
            EdgeSide.RIGHT -> hostWidth - fabSizePx - edgeGapPx
        }
    }

    fun shouldSnap(centerX: Int, viewWidth: Int, parentWidth: Int, triggerPx: Int): Boolean {
        // This is the center's distance to the nearer parent edge, and a snap happens when it is
        // within triggerPx.
        val edgeDistance = min(centerX, parentWidth - centerX)
        return edgeDistance <= triggerPx
    }

    fun tuckTranslationX(edgeSide: EdgeSide, tuckPx: Int): Float {
        return when (edgeSide) {
            EdgeSide.LEFT -> -tuckPx.toFloat()
            EdgeSide.RIGHT -> tuckPx.toFloat()
        }
    }

    fun foldTuckIntoMargin(fabMargin52: Int, edgeSide: EdgeSide, tuckPx: Int): Int {
        return when (edgeSide) {
            // The margin is shifted by the tuck in the same direction that tuckTranslationX moves
            // the view, so a translation can be folded into a layout margin.
            EdgeSide.LEFT -> fabMargin52 - tuckPx
            EdgeSide.RIGHT -> fabMargin52 + tuckPx
        }
    }

    fun defaultLeftX(hostWidth: Int, fabSizePx: Int, rightMarginPx: Int): Int {
        return max(0, hostWidth - fabSizePx - rightMarginPx)
    }

    fun defaultTopY(parentHeight: Int, bottomOffsetPx: Int, viewHeight: Int): Int {
        return max(0, parentHeight - bottomOffsetPx - viewHeight)
    }

    fun fabToOuterMargin(fabCoord: Int, padPx: Int): Int {
        return fabCoord - padPx
    }

    /**
     * Inverse of fabToOuterMargin.
     */
    fun outerMarginToFab(outerMargin: Int, padPx: Int): Int {
        return outerMargin + padPx
    }
}
