/*
 * A RecyclerView for table rows that passes horizontal finger drags and flings to callbacks and
 * works out its own height under WRAP_CONTENT. On DOWN, onInterceptTouchEvent records the start
 * point and picks the cell view under the finger. onTouchEvent then adds up horizontal movement
 * until it passes the touch slop, and after that calls onHorizontalScroll on each move. On UP, a
 * short movement counts as a click and is handed to the cell's FormViewBehavior. For height,
 * onMeasure either takes the parent's size or last stable height, or sums row heights from
 * RowHeightCalculator using rowVMs and the current column widths.
 */
package com.ixrenix.apaas.widget.table2

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.widget.table.util.Utils
import com.ixrenix.apaas.widget.table2.column.ColumnDef
import com.ixrenix.apaas.widget.table2.row.RowHeightCalculator
import kotlin.math.abs
import kotlin.math.min

/**
 * 表格 RecyclerView。
 * 支持横向滑动（cell 级滑动）、行高计算。
 */
class XWTableRecyclerView2 internal constructor(
    context: Context,
    private val rowHeightCalculator: RowHeightCalculator,
    private val columns: List<ColumnDef>,
    private val columnWidthsProvider: () -> FloatArray
) : RecyclerView(context) {

    companion object {
        /**
         * Both fling velocities are scaled by this before RecyclerView flings, e.g. 1000 px/s
         * becomes 800, while onHorizontalFling receives the unscaled value.
         */
        private const val FLING_FACTOR = 0.8f
    }

    /** 水平滑动回调（dx） */
    var onHorizontalScroll: ((dx: Int) -> Unit)? = null

    /** fling 回调 */
    var onHorizontalFling: ((velocityX: Int) -> Unit)? = null

    /** 行 VM 列表（用于 WRAP_CONTENT 时的行高测量） */
    private var rowVMs: List<ArrayContainerRowVM> = emptyList()

    /**
     * 是否按内容计算高度。
     *
     * 默认开启：WRAP_CONTENT 时在 onMeasure 里复用 RowHeightCalculator 计算表体高度。
     */
    var allowContentHeightMeasurement: Boolean = true

    /**
     * Call this with the current rows before a WRAP_CONTENT measure with content measurement on;
     * otherwise the height is summed over the empty default list.
     */
    fun setRowVMs(vms: List<ArrayContainerRowVM>) { rowVMs = vms }

    /**
     * Distance in pixels a finger must move before a drag is forwarded as horizontal scrolling,
     * and beyond which an UP is no longer a click.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    /**
     * lastX and lastY keep the DOWN position for the click test on UP; lastMoveX follows each MOVE
     * to give the per-event dx.
     */
    private var lastX = 0
    private var lastY = 0
    private var lastMoveX = 0
    /**
     * accumulatedDx sums dx until it passes touchSlop, which turns hForwardEnabled on for the rest
     * of the gesture; both reset on DOWN.
     */
    private var accumulatedDx = 0
    private var hForwardEnabled = false
    /**
     * Set on DOWN in onInterceptTouchEvent, read on MOVE and UP, and cleared on UP and CANCEL.
     */
    private var currentTouchView: View? = null

    // 低定制横向高度恢复：强制把横向表格撑成“目标高度”
    private var lastStableMeasuredHeight: Int = 0
    /**
     * Used only in the WRAP_CONTENT branch with content measurement off, and there only under
     * UNSPECIFIED, where it gives height 0 instead of the last stable or current measured height.
     */
    var preferWeightedHeightRecovery: Boolean = false

    // ── touch 与焦点处理 ──
    private fun getTouchViewFromRowLayout(e: MotionEvent): View? {
        // The row is found with local coordinates, but the cells below are tested against raw
        // screen coordinates.
        val rowView = findChildViewUnder(e.x, e.y)
        if (rowView is ViewGroup) {
            // 直接命中的优先；否则取第一个命中外层的子项
            var fallback: View? = null
            // Returns the first cell whose first child contains the point; failing that, the first
            // child of the first cell whose outer view contains it; cells that are not ViewGroups
            // are skipped.
            for (i in 0 until rowView.childCount) {
                val rowItem = rowView.getChildAt(i)
                val rowContainer = (rowItem as? ViewGroup)?.getChildAt(0)
                val touchInRowItem = Utils.isTouchPointInView(rowItem, e.rawX, e.rawY)
                if (rowContainer != null && Utils.isTouchPointInView(rowContainer, e.rawX, e.rawY)) {
                    return rowContainer
                } else if (fallback == null && touchInRowItem && rowContainer != null) {
                    fallback = rowContainer
                }
            }
            return fallback
        }
        return null
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Gesture state is reset here because onTouchEvent's own DOWN branch does not choose
        // currentTouchView.
        if (e.actionMasked == MotionEvent.ACTION_DOWN) {
            lastX = e.rawX.toInt(); lastY = e.rawY.toInt(); lastMoveX = lastX
            accumulatedDx = 0; hForwardEnabled = false
            currentTouchView = getTouchViewFromRowLayout(e)
            val formBehavior = currentTouchView as? FormViewBehavior<*>
            val needNested = formBehavior?.needHandleNestedScroll() == true
            val hasFocused = currentTouchView?.hasFocus() == true
            // Claims the whole gesture when the cell under the finger needs nested scroll handling
            // and is not focused, so its children get none of the touches.
            if (formBehavior != null && needNested && !hasFocused) return true
        }
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        val x = e.rawX.toInt()
        val y = e.rawY.toInt()
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lastX = x; lastY = y; lastMoveX = x
                accumulatedDx = 0; hForwardEnabled = false
            }
            MotionEvent.ACTION_MOVE ->
                if (onHorizontalScroll != null) {
                    // A positive dx means the finger moved left, e.g. rawX 200 then 190 gives dx
                    // 10.
                    val dx = (lastMoveX - e.rawX).toInt()
                    lastMoveX = e.rawX.toInt()
                    if (!hForwardEnabled) {
                        accumulatedDx += dx
                        // With touchSlop 8, two moves of 5 px sum to 10 > 8, and the move that
                        // crosses the slop is already forwarded.
                        if (abs(accumulatedDx) > touchSlop) hForwardEnabled = true
                    }
                    if (hForwardEnabled) {
                        val fb = currentTouchView as? FormViewBehavior<*>
                        val needNested = fb?.needHandleNestedScroll() == true
                        // Cells needing nested scroll handling get no horizontal forwarding, and
                        // zero-length moves are dropped.
                        if (dx != 0 && !needNested) onHorizontalScroll?.invoke(dx)
                    }
                }
            MotionEvent.ACTION_UP -> {
                // Measured from the DOWN point, so a drag that returns near its start still counts
                // as a click.
                val isClick = abs(x - lastX) < touchSlop && abs(y - lastY) < touchSlop
                val fb = currentTouchView as? FormViewBehavior<*>
                if (isClick && fb != null) fb.handleNestedScroll()
                currentTouchView = null
            }
            MotionEvent.ACTION_CANCEL -> currentTouchView = null
        }
        return super.onTouchEvent(e)
    }

    override fun fling(velocityX: Int, velocityY: Int): Boolean {
        // Called before RecyclerView's own fling runs.
        onHorizontalFling?.invoke(velocityX)
        return super.fling(
            (velocityX * FLING_FACTOR).toInt(),
            (velocityY * FLING_FACTOR).toInt()
        )
    }

    override fun offsetChildrenHorizontal(dx: Int) {
        super.offsetChildrenHorizontal(dx)
        invalidate()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val layoutHeight = layoutParams?.height

        // 1) 低定制：WRAP_CONTENT 时强制拿父容器给的高度，避免每次从 0 算高度
        if (!allowContentHeightMeasurement && layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT) {
            val heightMode = MeasureSpec.getMode(heightSpec)
            val heightSize = MeasureSpec.getSize(heightSpec)

            // 在 UNSPECIFIED 下，不要默认 0，否则容易把“本来可见的内容”算没
            val preferWeighted = preferWeightedHeightRecovery && heightMode == MeasureSpec.UNSPECIFIED

            // E.g. AT_MOST 500 gives exactly 500; UNSPECIFIED with a last stable height of 300
            // gives exactly 300; with no earlier height the result is 0.
            val baseHeight = when {
                heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST -> heightSize
                preferWeighted -> 0
                lastStableMeasuredHeight > 0 -> lastStableMeasuredHeight
                measuredHeight > 0 -> measuredHeight
                else -> 0
            }

            val finalHeight = baseHeight
            super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(finalHeight, MeasureSpec.EXACTLY))
        } else if (
            allowContentHeightMeasurement &&
            layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT
        ) {
            // WRAP_CONTENT 时用 RowHeightCalculator 计算内容高度
            val contentHeight = rowHeightCalculator.calculateTotalHeight(
                rowVMs,
                columns,
                columnWidthsProvider()
            ) + paddingTop + paddingBottom

            // E.g. a content height of 800 under AT_MOST or EXACTLY 600 is clipped to exactly 600,
            // and under UNSPECIFIED it is exactly 800.
            val heightMode = MeasureSpec.getMode(heightSpec)
            val heightSize = MeasureSpec.getSize(heightSpec)
            val hSpecFinal = when (heightMode) {
                MeasureSpec.AT_MOST, MeasureSpec.EXACTLY ->
                    MeasureSpec.makeMeasureSpec(min(contentHeight, heightSize), MeasureSpec.EXACTLY)
                else ->
                    MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY)
            }
            super.onMeasure(widthSpec, hSpecFinal)
        } else {
            // 2) 其他情况：保持原逻辑
            super.onMeasure(widthSpec, heightSpec)
        }

        // 3) 记录稳定高度（只在拿到真实高度时更新）
        if (measuredHeight > 0) lastStableMeasuredHeight = measuredHeight
    }
}
