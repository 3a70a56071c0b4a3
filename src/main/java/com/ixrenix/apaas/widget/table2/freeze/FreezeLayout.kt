package com.ixrenix.apaas.widget.table2.freeze

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.widget.table2.Table2HorizontalDragLayout
import com.ixrenix.apaas.widget.table2.XWTableRecyclerView2
import com.ixrenix.apaas.widget.table2.adapter.XWTableRowAdapter2
import com.ixrenix.apaas.widget.table2.column.ColumnDef
import com.ixrenix.apaas.widget.table2.layoutmanager.Table2LayoutManager
import com.ixrenix.apaas.widget.table2.row.RowHeightCalculator

/**
 * 冻结列布局。
 * 使用两个独立的 RecyclerView 分别渲染冻结列和滚动列，
 * 两者垂直滚动保持同步。
 *
 * 布局结构：
 * ┌──────────────┬──────────────────────┐
 * │ FreezeHeader │ ScrollHeader         │  ← 固定表头
 * ├──────────────┼──────────────────────┤
 * │              │                      │
 * │ FreezeRV     │ ScrollRV             │  ← 可滚动表体
 * │              │                      │
 * ├──────────────┼──────────────────────┤
 * │ FreezeFooter │ ScrollFooter         │  ← 固定表尾
 * └──────────────┴──────────────────────┘
 *
 * @param context 上下文
 */
class FreezeLayout(context: Context) : LinearLayout(context) {

    /** 冻结列 RecyclerView */
    var freezeRecyclerView: XWTableRecyclerView2? = null

    /** 滚动列 RecyclerView */
    var scrollRecyclerView: XWTableRecyclerView2? = null

    /** 同步滚动标记，防止循环 */
    private var isSyncingScroll = false

    /** Fill 模式下的 weighted 状态：只允许外部 table 手动指定高度，禁止内容自动撑高。 */
    private var keepBodyWeighted = false

    /**
     * 初始化冻结列布局。
     */
    fun setup(
        freezeColumns: Int,
        freezeAdapter: XWTableRowAdapter2,
        scrollAdapter: XWTableRowAdapter2,
        freezeColumnsList: List<ColumnDef>,
        scrollColumnsList: List<ColumnDef>,
        rowHeightCalculator: RowHeightCalculator,
        columnWidthsProvider: () -> FloatArray,
        freezeHeader: View? = null,
        scrollHeader: View? = null,
        freezeFooter: View? = null,
        scrollFooter: View? = null,
        fillHeight: Boolean = false,
        allowContentHeightMeasurement: Boolean = true
    ) {
        orientation = HORIZONTAL
        // Weighted bodies are kept only in fill mode with content measurement disabled; otherwise
        // onMeasure leaves the body params as set.
        keepBodyWeighted = fillHeight && !allowContentHeightMeasurement

        val columnWidths = columnWidthsProvider()
        // Clamping keeps both ranges in bounds: with 5 widths and freezeColumns 2, frozen gets
        // [0,2) and scroll gets [2,5); with freezeColumns 7, all 5 are frozen and scroll is empty.
        val freezeWidths = columnWidths.copyOfRange(0, freezeColumns.coerceAtMost(columnWidths.size))
        val scrollWidths = columnWidths.copyOfRange(
            freezeColumns.coerceAtMost(columnWidths.size),
            columnWidths.size
        )
        val allColumns = freezeColumnsList + scrollColumnsList

        // 冻结列容器
        val freezeContainer = LinearLayout(context).apply {
            orientation = VERTICAL
            val totalFreeze = freezeWidths.sum().toInt().coerceAtLeast(0)
            layoutParams = LayoutParams(
                totalFreeze,
                if (fillHeight) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT
            )
        }
        freezeHeader?.let { freezeContainer.addView(it) }
        freezeRecyclerView = XWTableRecyclerView2(context, rowHeightCalculator, allColumns, columnWidthsProvider).apply {
            this.allowContentHeightMeasurement = allowContentHeightMeasurement
            this.adapter = freezeAdapter
            layoutManager = LinearLayoutManager(context)
            layoutParams = if (fillHeight) {
                // In fill mode the body takes the height left between header and footer.
                LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
            } else {
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
        }
        freezeContainer.addView(freezeRecyclerView)
        freezeFooter?.let { freezeContainer.addView(it) }
        addView(freezeContainer)

        // 滚动列容器
        val scrollContainer = LinearLayout(context).apply {
            orientation = VERTICAL
            clipChildren = true
            // Width 0 with weight 1 gives the scroll side whatever width the frozen container
            // leaves.
            layoutParams = LayoutParams(0, if (fillHeight) LayoutParams.MATCH_PARENT else LayoutParams.WRAP_CONTENT, 1f)
        }
        scrollHeader?.let { scrollContainer.addView(it) }
        scrollRecyclerView = XWTableRecyclerView2(context, rowHeightCalculator, allColumns, columnWidthsProvider).apply {
            this.allowContentHeightMeasurement = allowContentHeightMeasurement
            this.adapter = scrollAdapter
            clipChildren = false
            val totalScroll = scrollWidths.sum().toInt().coerceAtLeast(0)
            // The offset callback shifts header and footer by the same amount so they stay aligned
            // with the body columns.
            layoutManager = Table2LayoutManager(context, totalScroll) { offset ->
                scrollHeader?.scrollTo(offset, 0)
                scrollFooter?.scrollTo(offset, 0)
            }
            layoutParams = if (fillHeight) {
                LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
            } else {
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
        scrollContainer.addView(scrollRecyclerView)
        scrollFooter?.let { scrollContainer.addView(it) }
        addView(scrollContainer)

        // 设置拖动回调
        (scrollHeader as? Table2HorizontalDragLayout)?.onHorizontalDrag = { dx ->
            scrollContentBy(dx)
        }
        (scrollFooter as? Table2HorizontalDragLayout)?.onHorizontalDrag = { dx ->
            scrollContentBy(dx)
        }
        (freezeHeader as? Table2HorizontalDragLayout)?.onHorizontalDrag = { dx ->
            scrollContentBy(dx)
        }
        (freezeFooter as? Table2HorizontalDragLayout)?.onHorizontalDrag = { dx ->
            scrollContentBy(dx)
        }

        // 冻结列 body 手势：横向滑动滚动滚动区，fling 带惯性
        freezeRecyclerView?.onHorizontalScroll = { dx ->
            scrollContentBy(dx)
        }
        // The fling is handed to the scroll list so the momentum runs there, not in the frozen
        // list.
        freezeRecyclerView?.onHorizontalFling = { dx ->
            scrollRecyclerView?.fling(dx, 0)
        }

        // 设置垂直同步滚动
        freezeRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Without this flag the two listeners would ping-pong: scrollBy on the other list
                // fires its onScrolled, which would scroll this list again. Only dy is forwarded,
                // so horizontal moves of the scroll list never reach the frozen list.
                if (isSyncingScroll) return
                isSyncingScroll = true
                scrollRecyclerView!!.scrollBy(0, dy)
                isSyncingScroll = false
            }
        })

        scrollRecyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(rv: RecyclerView, dx: Int, dy: Int) {
                // Same re-entry guard as the frozen list's listener; both listeners share one flag
                // so a mirrored scroll is not echoed back.
                if (isSyncingScroll) return
                isSyncingScroll = true
                freezeRecyclerView!!.scrollBy(0, dy)
                isSyncingScroll = false
            }
        })
    }

    /**
     * 滚动内容区域。
     */
    fun scrollContentBy(dx: Int) {
        scrollRecyclerView?.scrollBy(dx, 0)
    }

    /**
     * 测量前将两个 RV 恢复为 weighted 布局（height = 0, weight = 1）。
     */
    private fun restoreWeightedBodyLayoutParams() {
        listOf(freezeRecyclerView, scrollRecyclerView).forEach { child ->
            val lp = child?.layoutParams as? LayoutParams ?: return@forEach
            // The recovery preference is applied even when the params are already weighted, so it
            // follows the current keepBodyWeighted value.
            child.preferWeightedHeightRecovery = keepBodyWeighted
            // Params that are already weighted are left alone, because reassigning layoutParams
            // requests a new layout on every measure pass.
            if (lp.height == 0 && lp.weight == 1f) return@forEach
            lp.height = 0
            lp.weight = 1f
            child.layoutParams = lp
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Restoring must happen before super.onMeasure so this pass measures the bodies with
        // height 0 and weight 1, not a content height set elsewhere.
        if (keepBodyWeighted) restoreWeightedBodyLayoutParams()
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
