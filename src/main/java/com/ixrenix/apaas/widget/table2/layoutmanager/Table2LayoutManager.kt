/*
 * Adds horizontal scrolling to a vertical LinearLayoutManager by keeping one shared pixel offset
 * and applying it as scrollX to every visible row view, so rows stay in a RecyclerView and are
 * recycled normally. scrollHorizontallyBy clamps each delta to the range 0..maxScroll, stores it,
 * pushes it to the children and reports it through onHorizontalOffsetChanged. After each layout
 * pass and each vertical scroll the offset is applied again, because a recycled row can still hold
 * the scrollX it had before. Callers change the offset from outside through resetHorizontalOffset
 * and updateTableWidthPx.
 */
package com.ixrenix.apaas.widget.table2.layoutmanager

import android.content.Context
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * 基于 RecyclerView 的表格横向滚动管理器
 *
 * 核心设计：
 * 1. 继承 LinearLayoutManager → RecyclerView 高效回收复用行
 * 2. canScrollHorizontally → 支持原生横向滚动
 * 3. 通过 item.scrollX 同步内滚，不引入额外 Container
 */
class Table2LayoutManager(
    context: Context,
    private var tableWidthPx: Int,
    private val onHorizontalOffsetChanged: (scrollX: Int) -> Unit,
) : LinearLayoutManager(context) {

    /**
     * Current horizontal scroll in pixels; the scroll, reset and width-update paths keep it within
     * 0..maxScroll.
     */
    var horizontalOffset: Int = 0
        private set

    private var rvRef: RecyclerView? = null

    private val viewportWidth: Int get() = (width - paddingLeft - paddingRight).coerceAtLeast(0)

    /**
     * Example: table 1200px wide in a 1000px viewport gives 200; a table narrower than the
     * viewport gives 0, so horizontal scrolling is turned off.
     */
    private val maxScroll: Int get() = (tableWidthPx - viewportWidth).coerceAtLeast(0)

    override fun onAttachedToWindow(view: RecyclerView) {
        super.onAttachedToWindow(view)
        rvRef = view
    }

    override fun canScrollHorizontally(): Boolean {
        return maxScroll > 0
    }

    override fun scrollHorizontallyBy(
        dx: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ): Int {
        // 跳过异常 dx 值
        if (width == 0) return 0
        // A delta larger than the whole width is ignored and reported as not consumed.
        if (Math.abs(dx) > width) return 0
        if (dx == 0) return 0

        // 计算实际可滚动量
        var consumed = dx
        // Clamping example: offset 150, maxScroll 200, dx 80 gives consumed 50 and offset 200; dx
        // -200 gives consumed -150 and offset 0.
        if (horizontalOffset + dx < 0) {
            consumed = -horizontalOffset
        }
        if (horizontalOffset + dx > maxScroll) {
            consumed = maxScroll - horizontalOffset
        }
        // Already at an edge, so neither the children nor the callback are touched.
        if (consumed == 0) return 0

        // 更新偏移
        horizontalOffset += consumed

        applyHorizontalOffsetToChildren()

        onHorizontalOffsetChanged(horizontalOffset)
        return consumed
    }

    /**
     * 遍历所有可见 child，赋 scrollX
     */
    private fun applyHorizontalOffsetToChildren() {
        if (childCount <= 0) return
        for (i in 0 until childCount) {
            getChildAt(i)?.let { child ->
                if (child.scrollX != horizontalOffset) {
                    child.scrollTo(horizontalOffset, 0)
                }
            }
        }
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        super.onLayoutChildren(recycler, state)
        // 预布局时不处理横向滚动
        if (state.isPreLayout) return
        // 布局后重新应用当前横向偏移（处理 item 复用时的旧 scrollX）
        applyHorizontalOffsetToChildren()
    }

    override fun scrollVerticallyBy(
        dy: Int,
        recycler: RecyclerView.Recycler,
        state: RecyclerView.State,
    ): Int {
        val scrolled = super.scrollVerticallyBy(dy, recycler, state)
        // 循环复用时可能恢复旧的 scrollX → 每次垂直滚动后重新应用
        applyHorizontalOffsetToChildren()
        return scrolled
    }

    /**
     * 重置横向偏移
     */
    fun resetHorizontalOffset() {
        if (horizontalOffset == 0) return
        horizontalOffset = 0
        applyHorizontalOffsetToChildren()
        onHorizontalOffsetChanged(horizontalOffset)
    }

    /**
     * 更新表格总宽度
     */
    fun updateTableWidthPx(newTableWidthPx: Int) {
        val normalized = newTableWidthPx.coerceAtLeast(0)
        // An unchanged width returns without firing the callback.
        if (normalized == tableWidthPx) return
        tableWidthPx = normalized
        // Before the first measure, maxScroll cannot be known, so the offset is kept as it is and
        // only reported.
        if (width == 0) {
            onHorizontalOffsetChanged(horizontalOffset)
            return
        }

        val nextMaxScroll = maxScroll
        // A narrower table can leave the offset past the new end. Example: offset 300 and a new
        // maxScroll of 100 clamp the offset to 100 and scroll the rows back.
        if (horizontalOffset > nextMaxScroll) {
            horizontalOffset = nextMaxScroll
            applyHorizontalOffsetToChildren()
            onHorizontalOffsetChanged(horizontalOffset)
        } else {
            onHorizontalOffsetChanged(horizontalOffset)
        }
    }
}
