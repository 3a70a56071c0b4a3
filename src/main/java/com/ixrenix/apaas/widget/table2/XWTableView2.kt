/*
 * Builds an Android table from a TableConfig by computing column widths first and then building
 * header, body and footer rows from view models that the callback supplies. It assembles either
 * one RecyclerView body or a FreezeLayout that drives a frozen adapter and a scrolling adapter
 * side by side. Horizontal scroll is kept in step between body, header and footer through the
 * layout manager's offset callback, the drag handlers on the header and footer rows, and a global
 * layout listener that is registered only while attached. Row heights live in
 * RowHeightCalculator's cache: submitData clears it, and notifyCellHeightChanged refills it with
 * one batched post per frame. When isFlexZero is set, each data submission ends by pushing the
 * content height to the nearest YogaLayoutS ancestor, and init must set the freeze split and
 * widths before any row is built.
 */
package com.ixrenix.apaas.widget.table2

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.ArrayPlaceholderView
import com.ixrenix.apaas.base.component.view.PlaceholderType
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.table2.column.ColumnDef
import com.ixrenix.apaas.widget.table2.column.ColumnRuntimeState
import com.ixrenix.apaas.widget.table2.column.ColumnWidthCalculator
import com.ixrenix.apaas.widget.table2.column.StatisticsDef
import com.ixrenix.apaas.widget.table2.column.TableConfig
import com.ixrenix.apaas.widget.table2.column.indexOfColumnByKey
import com.ixrenix.apaas.widget.table2.column.resolveHeaderTitle
import com.ixrenix.apaas.widget.table2.freeze.FreezeLayout
import com.ixrenix.apaas.widget.table2.layoutmanager.Table2LayoutManager
import com.ixrenix.apaas.widget.table2.merge.MergeCellHelper
import com.ixrenix.apaas.widget.table2.row.RowHeightCache
import com.ixrenix.apaas.widget.table2.row.RowHeightCalculator
import com.ixrenix.apaas.widget.table2.style.TableStyle
import com.ixrenix.apaas.widget.view.FormTextView
import com.ixrenix.apaas.widget.table2.adapter.XWTableRowAdapter2
import com.ixrenix.apaas.widget.table2.adapter.XWTableRowViewHolder2

/**
 * isFlexZero makes the body wrap its content and turns on Yoga height syncing. onRowFocus and
 * vmCallback are passed unchanged to every row adapter this view creates.
 */
class XWTableView2 @JvmOverloads constructor(
    context: Context,
    private val config: TableConfig,
    private val vmCallback: XWTableViewCallback2,
    private val onRowFocus: (Int) -> Unit,
    private val isFlexZero: Boolean
) : LinearLayout(context) {

    /**
     * The style resolved from config.styleType supplies every size, color and background drawable
     * used below, so changing styleType changes the whole table's metrics.
     */
    private val style: TableStyle = TableStyle.fromType(config.styleType)
    /**
     * Runtime column state, index-aligned with config.columns. The adapters receive drop/take
     * sublists of it; those are new lists holding the same state objects, so hidden, readonly and
     * required changes made here are seen by the rows on their next bind.
     */
    private val columnStates: MutableList<ColumnRuntimeState> =
        config.columns.map { def -> ColumnRuntimeState(def.code, def.hidden) }.toMutableList()
    /**
     * Padding is doubled in dp before conversion because the calculator needs the total of both
     * sides. For example, 6dp vertical padding becomes 12dp, converted once to pixels.
     */
    private val rowHeightCalculator = RowHeightCalculator(
        cache = RowHeightCache(),
        rowHeightOverride = config.rowHeightOverride,
        defaultRowHeightDp = style.rowHeightDp,
        cellTextSizeSp = style.cellTextSizeSp,
        cellPaddingVerticalPx = DisplayUtil.dp2px(style.cellPaddingVerticalDp * 2),
        cellPaddingHorizontalPx = DisplayUtil.dp2px(style.cellPaddingHorizontalDp * 2)
    )

    /**
     * Indexed by absolute column index. It stays empty until recalculateColumnWidths runs in init,
     * and it is replaced with a new array on each recalculation, which is why adapters and layouts
     * read it through provider lambdas rather than holding a copy.
     */
    private var columnWidths: FloatArray = floatArrayOf()
    private var mergeResult: MergeCellHelper.MergeResult? = null
    /**
     * Starts from config.rowReadOnly. Both adapters read it through their isTableReadonly lambda
     * at bind time.
     */
    private var isReadonly = config.rowReadOnly

    /**
     * Holds the scrolling-side adapter, or the whole table when nothing is frozen. It is assigned
     * in buildBody during init, so every public method can use it.
     */
    internal lateinit var adapter: XWTableRowAdapter2
    /**
     * Created in every mode but added to the hierarchy only by assembleNormalLayout. submitData
     * relies on its parent being null to tell that the frozen body is the one attached.
     */
    private lateinit var bodyRecyclerView: XWTableRecyclerView2

    // ── 表头/表尾：用支持水平拖动的 LinearLayout 包裹 ────────────────────
    private val headerLayout = Table2HorizontalDragLayout(context).apply {
        orientation = HORIZONTAL
    }
    private val footerLayout = Table2HorizontalDragLayout(context).apply {
        orientation = HORIZONTAL
    }
    /**
     * Stacked over the body in a FrameLayout and toggled by submitData and showEmptyPlaceholder.
     * It is added after the body, so it draws on top.
     */
    private val placeholderView = ArrayPlaceholderView(context).apply {
        placeholderType = PlaceholderType.Empty
    }

    /**
     * Non-null only when config.refreshable. Without it, cancelRefresh and setOnRefreshListener do
     * nothing.
     */
    private var swipeRefreshLayout: SwipeRefreshLayout? = null

    /**
     * The number of leading config columns, hidden ones included, placed on the frozen side. A
     * value of 0 means every column scrolls and freezeColumnsList is empty.
     */
    private var freezeSplitIndex = 0
    private var freezeColumnsList: List<ColumnDef> = emptyList()
    private var scrollColumnsList: List<ColumnDef> = emptyList()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    // 冻结列模式专用：FreezeLayout 根容器 + 双 Adapter
    private var freezeLayout: FreezeLayout? = null
    private var innerLayout: LinearLayout? = null
    /**
     * Non-null only when freezeColumnsList is non-empty. It is built over columns 0 until
     * freezeSplitIndex and rebinds alongside adapter on every refresh.
     */
    private var freezeAdapter: XWTableRowAdapter2? = null
    private var freezeHeaderLayout: LinearLayout? = null
    private var scrollHeaderLayout: LinearLayout? = null
    private var freezeFooterLayout: LinearLayout? = null
    private var scrollFooterLayout: LinearLayout? = null

    // 批量高度更新缓冲：把 1 帧内多个 rowIndex 合并为一次刷新
    private val pendingHeightUpdates = mutableSetOf<Int>()
    /**
     * True while a flush post is queued, so a burst of notifyCellHeightChanged calls schedules
     * only one post.
     */
    private var heightUpdatePosted = false

    /**
     * The last height written to the Yoga layout params, kept so that an unchanged target causes
     * no relayout. It stays null until the first successful write.
     */
    private var lastAppliedYogaHeightPx: Int? = null
    /**
     * Despite its name, it stores the fixed height in pixels last applied by
     * applyYogaFixedHeightPx and is compared only there.
     */
    private var lastAppliedYogaMinHeightPx: Int? = null

    /**
     * Passes the column's name as the second argument to resolveHeaderTitle. An out-of-range
     * colIdx passes a null name.
     */
    private fun normalizedHeaderTitle(colIdx: Int, rawTitle: String?): String =
        resolveHeaderTitle(rawTitle, config.columns.getOrNull(colIdx)?.name)

    /**
     * Resolves the header title with this priority: the runtime state title, then the VM's own
     * "title" property, then the config title. The result is normalized and written back to both
     * the state and the VM, and both property calls swallow exceptions so a VM without a title
     * property still yields a header.
     */
    private fun applyHeaderTitleToVm(vm: FormViewModel, colIdx: Int) {
        val state = columnStates.getOrNull(colIdx)
        val colDef = config.columns.getOrNull(colIdx)
        var effectiveTitle: String? = try {
            vm.getProperty("title")
        } catch (_: Exception) {
            null
        }
        val runTitle = state?.title
        // A title set earlier through updateHeaderTitle overrides whatever the VM currently
        // reports.
        if (state != null && runTitle != null) {
            effectiveTitle = runTitle
        } else if (effectiveTitle == null) {
            effectiveTitle = colDef?.title
        }
        val finalTitle = resolveHeaderTitle(effectiveTitle, colDef?.name)
        // Writing the normalized title back keeps the text measured by recalculateColumnWidths the
        // same as the text shown.
        if (state != null && state.title != finalTitle) {
            state.title = finalTitle
        }
        try {
            vm.setProperty("title", finalTitle)
        } catch (_: Exception) {
        }
    }

    /** 冻结布局是否撑满 body 高度：非 flexZero 且配置了统计行时为 true */
    private val fillBodyForFooter: Boolean
        get() = !isFlexZero && !config.statistics.isNullOrEmpty()

    fun getMergeResult(): MergeCellHelper.MergeResult? = mergeResult

    /** 设置表格只读状态并刷新所有行。 */
    fun setReadonly(readonly: Boolean) {
        // The adapters read isReadonly only while binding, so every visible row in both halves
        // must rebind to pick up the change.
        isReadonly = readonly
        adapter.notifyDataSetChanged()
        freezeAdapter?.notifyDataSetChanged()
    }

    /** 列 hidden / title 变更后重新计算列宽 */
    private fun recalculateColumnWidths() {
        // The layout width comes from expectTableWidthDp when that converts to a positive pixel
        // value. A null, zero or negative setting falls back to the screen width; for example, 0dp
        // gives 0px, which is replaced by screenWidth().
        val containerWidthPx = config.expectTableWidthDp?.let { dp ->
            DisplayUtil.dp2px(dp).takeIf { it > 0 } ?: DisplayUtil.screenWidth()
        } ?: DisplayUtil.screenWidth()
        // Horizontal cell padding for both sides is added to every column through
        // extraWidthPxPerColumn.
        val horizontalPaddingPx = DisplayUtil.dp2px(style.cellPaddingHorizontalDp).toFloat() * 2f
        // Caps how wide a header title alone can make a column.
        val maxHeaderWidthPx = DisplayUtil.dp2px(300f)
        columnWidths = ColumnWidthCalculator.calculate(
            tableWidthPx = containerWidthPx,
            columns = config.columns.mapIndexed { i, col ->
                val state = columnStates.getOrNull(i)
                // The calculator receives copies of the column definitions with the runtime title
                // and hidden flag applied. A column without state counts as visible.
                col.copy(
                    title = state?.title ?: col.title,
                    hidden = state?.hidden ?: false
                )
            },
            extraWidthPxPerColumn = horizontalPaddingPx,
            autoWidthPxProvider = { col ->
                if (col.hidden) 0f
                else {
                    val text = (col.title ?: col.name).trim()
                    if (text.isEmpty()) 0f
                    else {
                        val textSizePx = DisplayUtil.dp2px(style.headerTextSizeSp).toFloat()
                        // A new TextPaint is built for each column measured. Its bold default
                        // typeface matches the header text, so the measured widths fit the
                        // rendered titles.
                        val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG).apply {
                            this.textSize = textSizePx
                            this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                        }
                        textPaint.measureText(text).coerceAtLeast(0f)
                            .coerceAtMost(maxHeaderWidthPx.toFloat()) + 10f
                    }
                }
            }
        )
    }

    /** hidden 后通知 header/footer 更新各单元格宽度 */
    private fun applyHeaderFooterColumnWidths() {
        // Cells are found by their Int tag, the absolute column index set when they were built;
        // children without such a tag are skipped. A hidden column gets width 0 and GONE, and a
        // visible one gets its current computed width.
        fun applyRow(row: LinearLayout?) {
            if (row == null) return
            for (i in 0 until row.childCount) {
                val cell = row.getChildAt(i)
                val colIdx = cell.tag as? Int ?: continue
                val isHidden = columnStates.getOrNull(colIdx)?.hidden ?: false
                val targetWidth = if (isHidden) 0 else (columnWidths.getOrElse(colIdx) { 0f }.toInt().coerceAtLeast(0))
                // Layout params are reassigned only when the width really changes, which avoids a
                // layout request for untouched cells.
                cell.layoutParams?.let { lp ->
                    if (lp.width != targetWidth) {
                        lp.width = targetWidth
                        cell.layoutParams = lp
                    }
                }
                cell.visibility = if (isHidden) View.GONE else View.VISIBLE
            }
        }
        // All six possible rows are passed in. The ones never built are null or empty, and for
        // those the call does nothing.
        applyRow(headerLayout)
        applyRow(footerLayout)
        applyRow(freezeHeaderLayout)
        applyRow(scrollHeaderLayout)
        applyRow(freezeFooterLayout)
        applyRow(scrollFooterLayout)
    }

    /** 一次性构建所有 UI */
    init {
        // The children are stacked in the order header, body, footer, or only the body in freeze
        // mode.
        orientation = VERTICAL

        // ---- 冻结列拆分：跳过隐藏列，直到凑满 freezeColumns 个可见列 ----
        freezeSplitIndex = if (config.freezeColumns > 0) {
            var visibleCount = 0
            var actualIndex = 0
            for (i in 0 until config.columns.size) {
                if (visibleCount >= config.freezeColumns) break
                val isHidden = columnStates.getOrNull(i)?.hidden ?: false
                if (!isHidden) {
                    visibleCount++
                }
                actualIndex = i + 1
            }
            if (visibleCount < config.freezeColumns) 0 else actualIndex
        } else 0
        // A split equal to the column count would leave no scrolling side, so it is treated as no
        // freeze at all.
        if (freezeSplitIndex > 0 && freezeSplitIndex < config.columns.size) {
            freezeColumnsList = config.columns.take(freezeSplitIndex)
            scrollColumnsList = config.columns.drop(freezeSplitIndex)
        } else {
            freezeSplitIndex = 0
            freezeColumnsList = emptyList()
            scrollColumnsList = config.columns
        }

        // ---- 列宽计算（结果缓存在 columnWidths） ----
        recalculateColumnWidths()

        // ---- 构建表头 ----
        buildHeader()

        // ---- 构建表体 ----
        buildBody()

        // ---- 构建表尾 ----
        buildFooter()

        // ---- 组装布局 ----
        assembleLayout()
    }

    // ==================== 逻辑构建 ====================

    // 上一次观测到的 body 高度，-1 表示尚未测量
    private var lastBodyHeight: Int = -1

    /** AttachedToWindow 时注册，DetachedFromWindow 时反注册，避免泄漏 */
    private val globalLayoutListener = ViewTreeObserver.OnGlobalLayoutListener {
        // Runs after every layout pass. It copies the body layout manager's horizontal offset into
        // the header and footer rows, calling scrollTo only when scrollX differs, so a matching
        // offset causes no further invalidation.
        val lm = activeScrollLayoutManager()
        val currentX = lm?.horizontalOffset ?: 0

        // In freeze mode only the scrolling-side rows move, and the frozen header and footer stay
        // at offset 0.
        if (freezeLayout != null) {
            // 冻结列模式：只同步 scroll 区的 header/footer
            if (scrollHeaderLayout?.scrollX != currentX) {
                scrollHeaderLayout?.scrollTo(currentX, 0)
            }
            if (scrollFooterLayout?.scrollX != currentX) {
                scrollFooterLayout?.scrollTo(currentX, 0)
            }
        } else {
            if (headerLayout.scrollX != currentX) {
                headerLayout.scrollTo(currentX, 0)
            }
            if (footerLayout.scrollX != currentX) {
                footerLayout.scrollTo(currentX, 0)
            }
        }

        // body 高度变化监听
        val bodyHeight = if (freezeLayout != null) {
            // The observed height is that of the scrolling RecyclerView inside FreezeLayout, or of
            // the plain body RecyclerView.
            freezeLayout?.scrollRecyclerView?.height ?: 0
        } else {
            bodyRecyclerView.height
        }
        // Reacts only to a positive height that differs from the last one seen, so the first real
        // measurement also triggers, because lastBodyHeight starts at -1. In either flex mode the
        // relayout is posted, not requested inside this global layout callback.
        if (bodyHeight > 0 && bodyHeight != lastBodyHeight) {
            lastBodyHeight = bodyHeight
            if (isFlexZero) {
                // flexStatus=0 时触发 requestLayout 让 yoga 重算高度
                if (freezeLayout != null) {
                    freezeLayout?.post { freezeLayout?.requestLayout() }
                } else {
                    bodyRecyclerView.post { bodyRecyclerView.requestLayout() }
                }
            } else {
                if (freezeLayout != null) {
                    freezeLayout?.post { freezeLayout?.requestLayout() }
                } else {
                    bodyRecyclerView.post { bodyRecyclerView.requestLayout() }
                }
            }
        }
    }

    /**
     * Returns the live array field itself, and recalculateColumnWidths later replaces it rather
     * than changing it in place.
     */
    fun getColumnWidths(): FloatArray = columnWidths

    /** 构建表头 —— 包裹异常时降级为纯文本 TextView 表头（应用字号 + 列宽） */
    private fun buildHeader() {
        // If building the VM-based header throws, the cells added so far are removed and plain
        // text headers are built in their place.
        try {
            buildHeaderInternal()
        } catch (_: Exception) {
            headerLayout.removeAllViews()
            buildFallbackHeader()
            headerLayout.post { alignRowCellHeights(headerLayout) }
        }
    }

    private fun buildHeaderInternal() {
        // A hidden header leaves the header rows unbuilt, so in freeze mode FreezeLayout receives
        // null headers.
        if (config.hiddenHeader) {
            headerLayout.visibility = GONE
            return
        }

        // The header VMs are expected in absolute column order, the same indexing as
        // config.columns and columnWidths.
        val headerVMs = vmCallback.getHeaderVMs()
        // Without header VMs, text headers are used. In freeze mode they are also split into a
        // frozen row and a scrolling row.
        if (headerVMs.isEmpty()) {
            buildFallbackHeader()
            buildFreezeHeadersFromFallback()
            headerLayout.post { alignRowCellHeights(headerLayout) }
            return
        }

        if (freezeColumnsList.isNotEmpty()) {
            // The VM list is split at the same index as the columns, so the i-th VM in each half
            // matches the i-th column of that half.
            val freezeVMs = headerVMs.take(freezeSplitIndex)
            val scrollVMs = headerVMs.drop(freezeSplitIndex)
            freezeHeaderLayout = buildHeaderRow(freezeColumnsList, freezeVMs, colOffset = 0, useHorizontalDrag = true)
            scrollHeaderLayout = buildHeaderRow(scrollColumnsList, scrollVMs, colOffset = freezeSplitIndex, useHorizontalDrag = true)
            // The post defers alignment until after a layout pass, when measuredHeight is set;
            // before that, both rows report 0.
            freezeHeaderLayout!!.post { alignHeaderHeights() }
            return
        }

        // In the non-frozen path each column gets a FrameLayout cell. A column whose VM is
        // missing, whose getView throws, or whose behavior has no view gets no cell.
        for (colIdx in config.columns.indices) {
            val vm = headerVMs.getOrNull(colIdx) ?: continue
            try {
                // The call is made for its side effect of creating the VM's views; the cell
                // content is taken from vm.behavior just below.
                vm.getView(context)
            } catch (_: Exception) {
                continue
            }
            applyHeaderTitleToVm(vm, colIdx)
            val behaviorView = vm.behavior?.getView() ?: continue
            constrainHeaderHeight(behaviorView)
            val cell = FrameLayout(context)
            // The width is the computed column width. The wrapping height is later equalized
            // across the row by alignRowCellHeights.
            cell.layoutParams = LayoutParams(
                columnWidths[colIdx].toInt(),
                LayoutParams.WRAP_CONTENT
            )
            // A drawable id of 0 means no header drawable is configured, so the plain header color
            // is used.
            if (style.cellDrawables.headerBg != 0)
                cell.setBackgroundResource(style.cellDrawables.headerBg)
            else
                cell.setBackgroundColor(style.headerBgColor)
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            cell.addView(behaviorView, lp)
            // The absolute index stored in the tag is what applyHeaderFooterColumnWidths and
            // applyRow read to resize or hide the cell.
            cell.tag = colIdx
            // A hidden column keeps its cell in the row but as GONE, so un-hiding it later needs
            // no rebuild.
            columnStates.getOrNull(colIdx)?.takeIf { it.hidden }?.let {
                cell.visibility = View.GONE
            }
            headerLayout.addView(cell)
        }
        // Posted so that every cell has a measured height before the row's heights are equalized.
        headerLayout.post { alignRowCellHeights(headerLayout) }
    }

    /** 降级表头：每列纯文本（应用字号 + 列宽），隐藏列置为 GONE */
    private fun buildFallbackHeader() {
        // Builds one TextView per config column with the same width, text size, tag and hidden
        // handling as the VM cells, but no VM.
        for (colIdx in config.columns.indices) {
            val col = config.columns[colIdx]
            val title = normalizedHeaderTitle(colIdx, col.title)
            val tv = TextView(context).apply {
                text = title
                tag = colIdx
                textSize = style.headerTextSizeSp
                setTextColor(Color.parseColor("#333333"))
                applyCellAlignment(this, col.align, col.code, colIdx)
                layoutParams = LayoutParams(
                    columnWidths[colIdx].toInt(),
                    LayoutParams.WRAP_CONTENT
                )
                setBackgroundColor(style.headerBgColor)
            }
            columnStates.getOrNull(colIdx)?.takeIf { it.hidden }?.let {
                tv.visibility = View.GONE
            }
            headerLayout.addView(tv)
        }
    }

    /** 冻结列模式下 fallback header 拆分为冻结/滚动两行 */
    private fun buildFreezeHeadersFromFallback() {
        // Without frozen columns nothing more is needed, because the text header already built in
        // headerLayout serves as the only header.
        if (freezeColumnsList.isEmpty()) return

        freezeHeaderLayout = Table2HorizontalDragLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        // Frozen columns start at index 0, so the local index is also the absolute index for the
        // title, tag and width.
        for (colIdx in freezeColumnsList.indices) {
            val col = freezeColumnsList[colIdx]
            val title = normalizedHeaderTitle(colIdx, col.title)
            val tv = TextView(freezeHeaderLayout!!.context).apply {
                text = title
                tag = colIdx
                if (columnStates.getOrNull(colIdx)?.hidden == true) visibility = View.GONE
                textSize = style.headerTextSizeSp
                setTextColor(Color.parseColor("#333333"))
                applyCellAlignment(this, col.align, col.code, colIdx)
                layoutParams = LayoutParams(
                    columnWidths[colIdx].toInt(), LayoutParams.WRAP_CONTENT
                )
                setBackgroundColor(style.headerBgColor)
            }
            freezeHeaderLayout!!.addView(tv)
        }

        scrollHeaderLayout = Table2HorizontalDragLayout(context).apply {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        for (localIdx in scrollColumnsList.indices) {
            val col = scrollColumnsList[localIdx]
            // Scrolling columns map back to absolute indices by adding the split. For example,
            // with split 2, local column 0 is absolute column 2.
            val globalIdx = freezeSplitIndex + localIdx
            val title = normalizedHeaderTitle(globalIdx, col.title)
            val tv = TextView(scrollHeaderLayout!!.context).apply {
                text = title
                tag = globalIdx
                if (columnStates.getOrNull(globalIdx)?.hidden == true) visibility = View.GONE
                textSize = style.headerTextSizeSp
                setTextColor(Color.parseColor("#333333"))
                applyCellAlignment(this, col.align, col.code, globalIdx)
                layoutParams = LayoutParams(
                    columnWidths[globalIdx].toInt(), LayoutParams.WRAP_CONTENT
                )
                setBackgroundColor(style.headerBgColor)
            }
            scrollHeaderLayout!!.addView(tv)
        }
        // As in the VM path, the two header rows are aligned after they are first measured.
        freezeHeaderLayout!!.post { alignHeaderHeights() }
    }

    /** 将 behaviorView 首个子 View 的高度设为 WRAP_CONTENT */
    private fun constrainHeaderHeight(view: View) {
        // Only the first child's layout params are changed, in place, so the new WRAP_CONTENT
        // height takes effect on the next layout pass. A first child without layout params is left
        // as is.
        if (view is ViewGroup && view.childCount > 0) {
            (view.getChildAt(0)?.layoutParams)?.height = LayoutParams.WRAP_CONTENT
        }
    }

    /**
     * 构建表头一行
     * @param columns  列定义列表
     * @param vms      对应列的 VM 列表（与 columns 下标对齐）
     * @param colOffset 绝对列索引偏移
     * @param useHorizontalDrag 是否使用可拖动的水平滚动
     */
    private fun buildHeaderRow(
        columns: List<ColumnDef>,
        vms: List<FormViewModel?>,
        colOffset: Int,
        useHorizontalDrag: Boolean = false
    ): LinearLayout {
        // Both callers pass true, so the row is a draggable Table2HorizontalDragLayout.
        val layout = if (useHorizontalDrag) {
            Table2HorizontalDragLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
        } else {
            LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
        }
        for (i in columns.indices) {
            val vm = vms.getOrNull(i) ?: continue
            val colIdx = colOffset + i
            // In this path an exception from getView is ignored; the column is skipped only when
            // its behavior offers no view.
            try {
                vm.getView(context)
            } catch (_: Exception) {
            }
            applyHeaderTitleToVm(vm, colIdx)
            val behaviorView = vm.behavior?.getView() ?: continue
            constrainHeaderHeight(behaviorView)
            val cell = FrameLayout(context)
            cell.layoutParams = LayoutParams(
                columnWidths[colIdx].toInt(),
                LayoutParams.WRAP_CONTENT
            )
            if (style.cellDrawables.headerBg != 0)
                cell.setBackgroundResource(style.cellDrawables.headerBg)
            else
                cell.setBackgroundColor(style.headerBgColor)
            val lp = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            cell.addView(behaviorView, lp)
            cell.tag = colIdx
            columnStates.getOrNull(colIdx)?.takeIf { it.hidden }?.let {
                cell.visibility = View.GONE
            }
            layout.addView(cell)
        }
        return layout
    }

    /** 同步冻结/滚动两个 header 的最大高度 */
    private fun alignHeaderHeights() {
        // Equalizes the frozen and scrolling header rows to the taller one's measured height, and
        // each row's cells follow. It returns early while neither row has been measured.
        val h1 = freezeHeaderLayout?.measuredHeight ?: 0
        val h2 = scrollHeaderLayout?.measuredHeight ?: 0
        val maxHeight = maxOf(h1, h2)
        if (maxHeight <= 0) return

        // 同步 header 容器高度
        freezeHeaderLayout?.let { row ->
            if (row.layoutParams.height != maxHeight) {
                // The row's existing layout params are changed in place and a layout is requested
                // only when the height differs.
                row.layoutParams.height = maxHeight
                row.requestLayout()
            }
            alignRowCellHeights(row, maxHeight)
        }
        scrollHeaderLayout?.let { row ->
            if (row.layoutParams.height != maxHeight) {
                row.layoutParams.height = maxHeight
                row.requestLayout()
            }
            alignRowCellHeights(row, maxHeight)
        }
    }

    /**
     * 将一行内所有 cell 的高度拉齐为指定高度；未指定时取该行 cell 的最大测量高度。
     */
    private fun alignRowCellHeights(row: LinearLayout, targetHeight: Int? = null) {
        // Works in two passes: first it finds the tallest measured cell, then it sets every cell
        // to that height or to targetHeight. For example, cells measured at 40, 56 and 48 all
        // become 56. A layout is requested only when something changed, so calling it again
        // settles.
        if (row.childCount <= 0) return
        var measuredMax = 0
        for (i in 0 until row.childCount) {
            measuredMax = maxOf(measuredMax, row.getChildAt(i).measuredHeight)
        }
        val maxH = targetHeight ?: measuredMax
        if (maxH <= 0) return
        var needsRelayout = false
        for (i in 0 until row.childCount) {
            val cell = row.getChildAt(i)
            val lp = cell.layoutParams ?: continue
            if (lp.height != maxH) {
                lp.height = maxH
                cell.layoutParams = lp
                needsRelayout = true
            }
        }
        if (needsRelayout) row.requestLayout()
    }

    /** 返回 footer 区域内所有可见叶子 cell(FrameLayout) */
    private fun footerCellWrappers(): Sequence<View> {
        // The frozen, scrolling and plain footer rows are gathered, with the plain row included
        // only if it has cells. The returned sequence is lazy, so each of realignFooter's passes
        // re-reads the current children and skips GONE cells.
        val rows = mutableListOf<LinearLayout>()
        freezeFooterLayout?.let { rows += it }
        scrollFooterLayout?.let { rows += it }
        if (footerLayout.childCount > 0) rows += footerLayout
        return rows.asSequence().flatMap { row ->
            (0 until row.childCount).asSequence().map { row.getChildAt(it) }
        }.filter { it.visibility != View.GONE }
    }

    /**
     * 将 footer cell 高度设置为全表最大高度,
     * 确保业务 VM 内 EXACTLY 拉伸的内容和同行其它 cell 对齐。
     * 手动测量优先使用 wrapper 的 layoutParams.width(精确列宽), 取不到时退回 parent.measuredWidth。
     */
    private fun realignFooter() {
        // Several calls before the post runs collapse into one realignment.
        if (footerAlignPosted) return
        footerAlignPosted = true
        // The flag is cleared at the start of the posted block, so a call made after this point
        // schedules a fresh pass.
        post {
            footerAlignPosted = false
            // 1. 先清除旧的 EXACTLY 高度,恢复 WRAP_CONTENT 让业务 VM 自然测量
            footerCellWrappers().forEach { wrapper ->
                val lp = wrapper.layoutParams
                if (lp != null && lp.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                    lp.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    wrapper.layoutParams = lp
                }
            }

            // 2. 用精确列宽重新测量一遍，让 stretch 子 view 计算出真实的自然高度
            footerCellWrappers().forEach { wrapper ->
                val lp = wrapper.layoutParams
                // A positive layoutParams width is used first, then the parent's measured width.
                // When both are 0, the cell is not re-measured and keeps its old measurement.
                val wrapperWidth = lp?.width ?: 0
                val effectiveW = if (wrapperWidth > 0) wrapperWidth
                    else (wrapper.parent as? ViewGroup)?.measuredWidth?.takeIf { it > 0 } ?: 0
                if (effectiveW > 0) {
                    wrapper.measure(
                        View.MeasureSpec.makeMeasureSpec(effectiveW, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    )
                }
            }

            // 3. 取全表最大 measuredHeight,统一设置为 EXACTLY
            val maxH = footerCellWrappers()
                .mapNotNull { wrapper ->
                    wrapper.measuredHeight.takeIf { it > 0 }
                }
                .maxOrNull() ?: return@post

            // Every visible footer cell is pinned to the tallest natural height. For example,
            // heights 32 and 44 become 44 for all cells.
            var needsRelayout = false
            footerCellWrappers().forEach { wrapper ->
                val lp = wrapper.layoutParams
                if (lp != null && lp.height != maxH) {
                    lp.height = maxH
                    wrapper.layoutParams = lp
                    needsRelayout = true
                }
            }
            // Only the rows that hold the changed cells are asked to lay out again.
            if (needsRelayout) {
                if (freezeFooterLayout != null) {
                    freezeFooterLayout?.requestLayout()
                    scrollFooterLayout?.requestLayout()
                } else if (footerLayout.childCount > 0) {
                    footerLayout.requestLayout()
                }
            }
        }
    }
    /**
     * True while a realignFooter post is pending.
     */
    private var footerAlignPosted = false

    /** 构建表体 */
    private fun buildBody() {
        // The scrolling side's states are those after the split; minOf keeps drop within the list
        // size.
        val scrollColumnStates = columnStates.drop(minOf(freezeSplitIndex, columnStates.size))

        // The scrolling adapter receives its columns, its absolute start index and lambdas rather
        // than values, so changes to readonly, merge result or widths are seen on the next bind.
        // The width lambda copies the slice after the split on each call, and a row's height comes
        // from the cache or is computed across all columns.
        adapter = XWTableRowAdapter2(
            columns = scrollColumnsList,
            columnStates = scrollColumnStates,
            style = style,
            columnStartIndex = minOf(freezeSplitIndex, config.columns.size),
            isTableReadonly = { isReadonly },
            mergeResultProvider = { mergeResult },
            columnWidthsProvider = {
                val offset = minOf(freezeSplitIndex, columnWidths.size)
                columnWidths.copyOfRange(offset, columnWidths.size)
            },
            vmCallback = vmCallback,
            onRowFocus = onRowFocus,
            rowHeightProvider = { row, rowIndex ->
                rowHeightCalculator.getCachedHeight(rowIndex)
                    ?: rowHeightCalculator.calculateRowHeight(row, config.columns, columnWidths)
            },
            config = config,
            tableView = this
        )

        // Created in both layouts. Content-height measurement is allowed only when the table wraps
        // its content (flexZero) and no fixed height is configured.
        bodyRecyclerView = XWTableRecyclerView2(
            context = context,
            rowHeightCalculator = rowHeightCalculator,
            columns = config.columns,
            columnWidthsProvider = { columnWidths }
        ).apply {
            allowContentHeightMeasurement = isFlexZero && config.expectTableHeightDp == null
            setAdapter(this@XWTableView2.adapter)
            clipChildren = false
            // With no item animator, the notifyItemChanged calls from height flushes change row
            // heights at once instead of animating.
            setItemAnimator(null)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // 开始拖动时清除行内焦点
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        this@apply.findFocus()?.clearFocus()
                    }
                }
            })
        }

        if (freezeColumnsList.isNotEmpty()) {
            val stateRange = columnStates.take(freezeSplitIndex)
            // The frozen adapter covers columns 0 until the split, with the matching state sublist
            // and width slice, and otherwise shares the scrolling adapter's lambdas so both halves
            // read the same readonly, merge and height data.
            freezeAdapter = XWTableRowAdapter2(
                columns = freezeColumnsList,
                columnStates = stateRange,
                style = style,
                columnStartIndex = 0,
                isTableReadonly = { isReadonly },
                mergeResultProvider = { mergeResult },
                columnWidthsProvider = {
                    val end = minOf(freezeSplitIndex, columnWidths.size)
                    columnWidths.copyOfRange(0, end)
                },
                vmCallback = vmCallback,
                onRowFocus = onRowFocus,
                rowHeightProvider = { row, rowIndex ->
                    rowHeightCalculator.getCachedHeight(rowIndex)
                        ?: rowHeightCalculator.calculateRowHeight(row, config.columns, columnWidths)
                },
                config = config,
                tableView = this
            )
        }
    }

    /** 构建表尾 */
    private fun buildFooter() {
        // With no statistics the footer is never built, and footerLayout stays childless, which
        // footerCellWrappers and updateStatistics use to skip it.
        val statistics = config.statistics ?: return
        if (statistics.isEmpty()) return

        footerLayout.visibility = VISIBLE

        // The footer VMs are indexed by absolute column, like the header VMs, and split at
        // freezeSplitIndex in freeze mode.
        val bottomVMs = vmCallback.getBottomVMs()
        if (freezeColumnsList.isNotEmpty()) {
            val freezeVMs = bottomVMs.take(freezeSplitIndex)
            val scrollVMs = bottomVMs.drop(freezeSplitIndex)
            freezeFooterLayout = buildFooterRow(freezeColumnsList, freezeVMs, colOffset = 0, useHorizontalDrag = true)
            scrollFooterLayout = buildFooterRow(scrollColumnsList, scrollVMs, colOffset = freezeSplitIndex, useHorizontalDrag = true)
            // The realignment runs as a post, after the rows just built have been laid out.
            realignFooter()
        } else {
            // The non-frozen footer mirrors the header path: a column whose VM is missing, whose
            // getView throws, or whose behavior has no view gets no cell.
            for (colIdx in config.columns.indices) {
                val vm = bottomVMs.getOrNull(colIdx) ?: continue
                try {
                    vm.getView(context)
                } catch (_: Exception) {
                    continue
                }
                val behaviorView = vm.behavior?.getView() ?: continue
                (vm.behavior as? FormTextView)?.setTextSize(style.headerTextSizeSp)
                val cell = FrameLayout(context)
                cell.layoutParams = LayoutParams(
                    columnWidths[colIdx].toInt(),
                    LayoutParams.WRAP_CONTENT
                )
                if (style.cellDrawables.footerBg != 0)
                    cell.setBackgroundResource(style.cellDrawables.footerBg)
                else
                    cell.setBackgroundColor(style.footerBgColor)
                // Each cell gets its own new params from footerContentLp.
                cell.addView(behaviorView, footerContentLp())
                cell.tag = colIdx
                columnStates.getOrNull(colIdx)?.takeIf { it.hidden }?.let {
                    cell.visibility = View.GONE
                }
                footerLayout.addView(cell)
            }
            realignFooter()
        }

        // Fills the footer cells with their first values; updateStatistics then schedules a
        // realignment of its own.
        updateStatistics(statistics)
    }

    /**
     * 构建表尾一行
     * @param columns  列定义列表
     * @param vms      对应列的 VM 列表（与 columns 下标对齐）
     * @param colOffset 绝对列索引偏移
     * @param useHorizontalDrag 是否使用可拖动的水平滚动
     */
    private fun buildFooterRow(
        columns: List<ColumnDef>,
        vms: List<FormViewModel?>,
        colOffset: Int,
        useHorizontalDrag: Boolean = false
    ): LinearLayout {
        // Both callers pass true, so the row can be dragged horizontally like the header rows.
        val layout = if (useHorizontalDrag) {
            Table2HorizontalDragLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
        } else {
            LinearLayout(context).apply {
                orientation = HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
        }
        // A text behavior is given the header text size so footer figures match the header's
        // scale.
        for (i in columns.indices) {
            val vm = vms.getOrNull(i) ?: continue
            val colIdx = colOffset + i
            try {
                vm.getView(context)
            } catch (_: Exception) {
                continue
            }
            val behaviorView = vm.behavior?.getView() ?: continue
            (vm.behavior as? FormTextView)?.setTextSize(style.headerTextSizeSp)
            val cell = FrameLayout(context)
            cell.layoutParams = LayoutParams(
                columnWidths[colIdx].toInt(),
                LayoutParams.WRAP_CONTENT
            )
            if (style.cellDrawables.footerBg != 0)
                cell.setBackgroundResource(style.cellDrawables.footerBg)
            else
                cell.setBackgroundColor(style.footerBgColor)
            cell.addView(behaviorView, footerContentLp())
            cell.tag = colIdx
            columnStates.getOrNull(colIdx)?.takeIf { it.hidden }?.let {
                cell.visibility = View.GONE
            }
            layout.addView(cell)
        }
        return layout
    }

    /**
     * Content is centered and full width. The compact style, matched case-insensitively, adds a
     * 2dp top margin.
     */
    private fun footerContentLp(): FrameLayout.LayoutParams =
        FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            gravity = Gravity.CENTER
            if (config.styleType.equals("compact", ignoreCase = true)) {
                topMargin = DisplayUtil.dp2px(2f)
            }
        }

    /** 返回统计标题列的 col 下标；列被 hidden 时标题跟随到下一个可见列（与 columnStates 运行时一致） */
    private fun statisticsTitleColumnIndex(): Int? {
        // The base skips the index and checkbox columns, counted among the visible columns. For
        // example, with both flags set and visible indices [0, 2, 3, 5], base 2 picks column 3. If
        // fewer visible columns exist, the result is null and no column shows the title.
        val base = when {
            config.indexable && config.checkable -> 2
            !config.indexable && !config.checkable -> 0
            else -> 1
        }
        val visibleIndices = config.columns.indices.filter { index ->
            columnStates.getOrNull(index)?.hidden != true
        }
        return visibleIndices.getOrNull(base)
    }

    /** 有 stat 时用 stat.value；无 stat 时仅标题列显示统计标题，其余列空 */
    private fun statisticsCellText(
        isTitleColumn: Boolean,
        statDef: StatisticsDef?,
        title: String?
    ): String {
        // A matching statistic always wins, even in the title column; a null value shows as empty
        // text.
        if (statDef != null) return statDef.value ?: ""
        if (isTitleColumn && title != null) return title
        return ""
    }

    private fun assembleLayout() {
        // The frozen layout needs both the split columns and the frozen adapter that buildBody
        // creates for them.
        if (freezeColumnsList.isNotEmpty() && freezeAdapter != null) {
            assembleFreezeLayout()
        } else {
            assembleNormalLayout()
        }
    }

    /** 冻结列布局：FreezeLayout 与占位视图叠放 */
    private fun assembleFreezeLayout() {
        val layout = FreezeLayout(context)
        // When a footer must sit at the bottom and the table isn't wrapping its content,
        // FreezeLayout fills the body height; otherwise it wraps its content.
        layout.layoutParams = if (fillBodyForFooter) {
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT
            )
        } else {
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        }
        // FreezeLayout is given both adapters, the header and footer rows (null when they were not
        // built), and a width lambda, so later width changes reach it.
        // allowContentHeightMeasurement is passed isFlexZero alone here.
        layout.setup(
            freezeColumns = freezeSplitIndex,
            freezeAdapter = freezeAdapter!!,
            scrollAdapter = adapter,
            freezeColumnsList = freezeColumnsList,
            scrollColumnsList = scrollColumnsList,
            rowHeightCalculator = rowHeightCalculator,
            columnWidthsProvider = { columnWidths },
            freezeHeader = freezeHeaderLayout,
            scrollHeader = scrollHeaderLayout,
            freezeFooter = freezeFooterLayout,
            scrollFooter = scrollFooterLayout,
            fillHeight = fillBodyForFooter,
            allowContentHeightMeasurement = isFlexZero
        )
        freezeLayout = layout

        // placeholder 与 freezeLayout 叠放，同时覆盖冻结列和滚动列
        val placeholderHeight = if (isFlexZero) DisplayUtil.dp2px(120f)
            else LayoutParams.MATCH_PARENT
        // When the table wraps its content, the placeholder gets a fixed 120dp height; otherwise
        // it fills the body area.
        placeholderView.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            placeholderHeight
        ).apply { gravity = Gravity.CENTER }
        // Stays hidden until submitData receives no rows or showEmptyPlaceholder is called.
        placeholderView.visibility = GONE

        // freezeLayout 和 placeholderView 叠在同一位置
        val bodyFrame = FrameLayout(context).apply {
            addView(freezeLayout)
            addView(placeholderView)
        }

        // 非 flexZero 时 body 按权重撑满剩余高度，否则包裹内容
        val bodyLp = if (isFlexZero) {
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        } else {
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        }

        // Only the body is added here, wrapped in a SwipeRefreshLayout when refreshable. The
        // header and footer rows were handed to FreezeLayout.setup instead of being added to this
        // view.
        val bodySource: View = if (config.refreshable) SwipeRefreshLayout(context).apply {
            addView(bodyFrame, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, if (isFlexZero && config.expectTableHeightDp == null) LayoutParams.WRAP_CONTENT else LayoutParams.MATCH_PARENT))
            swipeRefreshLayout = this
        } else bodyFrame

        bodySource.layoutParams = bodyLp
        addView(bodySource)
    }

    /** 常规布局：表头 + RecyclerView 表体 + 表尾 */
    private fun assembleNormalLayout() {
        // Local copies are captured by the layout manager's offset callback below.
        val headerLayout = headerLayout
        val footerLayout = footerLayout

        // The layout manager scrolls over the total column width, for example [120, 80, 200] gives
        // 400px, and reports each offset change back to the header and footer rows.
        bodyRecyclerView.layoutManager = Table2LayoutManager(
            context = context,
            tableWidthPx = columnWidths.sum().toInt(),
            onHorizontalOffsetChanged = { offset ->
                headerLayout.scrollTo(offset, 0)
                footerLayout.scrollTo(offset, 0)
            }
        )

        headerLayout.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        footerLayout.layoutParams = LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)

        // Dragging the header or footer scrolls the body, and the body's offset callback then
        // moves both rows, so the three stay together whichever one is dragged.
        headerLayout.onHorizontalDrag = { dx -> bodyRecyclerView.scrollBy(dx, 0) }
        footerLayout.onHorizontalDrag = { dx -> bodyRecyclerView.scrollBy(dx, 0) }

        val placeholderHeight = if (isFlexZero) DisplayUtil.dp2px(120f)
            else LayoutParams.MATCH_PARENT
        placeholderView.layoutParams = FrameLayout.LayoutParams(
            LayoutParams.MATCH_PARENT, placeholderHeight
        ).apply { gravity = Gravity.CENTER }
        placeholderView.visibility = GONE

        // bodyRecyclerView + placeholderView 叠在同一 FrameLayout（仅常规路径）
        val bodyRvFrame = FrameLayout(context).apply {
            addView(bodyRecyclerView.apply {
                // The RecyclerView wraps its content only in flexZero mode without a fixed height;
                // otherwise it fills the frame.
                layoutParams = FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    if (isFlexZero && config.expectTableHeightDp == null) LayoutParams.WRAP_CONTENT else LayoutParams.MATCH_PARENT)
            })
            addView(placeholderView)
        }

        // flexZero 且未配置固定高度时 body 包裹内容，否则按权重撑满剩余高度
        val bodyLp = if (isFlexZero && config.expectTableHeightDp == null) {
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        } else {
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)
        }

        // The add order sets the vertical order. The footer row is added even when it has no
        // cells.
        addView(headerLayout)
        if (config.refreshable) {
            swipeRefreshLayout = SwipeRefreshLayout(context).apply {
                addView(bodyRvFrame, ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    if (isFlexZero && config.expectTableHeightDp == null) LayoutParams.WRAP_CONTENT
                    else LayoutParams.MATCH_PARENT
                ))
                layoutParams = bodyLp
            }
            addView(swipeRefreshLayout)
        } else {
            bodyRvFrame.layoutParams = bodyLp
            addView(bodyRvFrame)
        }
        addView(footerLayout)
    }

    // ==================== 公开命令方法 ====================

    /**
     * 行高变化通知：同一帧内的多个 rowIndex 合并为一次批量刷新。
     */
    fun notifyCellHeightChanged(rowIndex: Int) {
        // The set drops duplicate rows within a frame and keeps insertion order. For example,
        // notifications for rows 3, 5 and 3 flush once as [3, 5].
        Log.d("Table2RowHeight", "[notify] row=$rowIndex queued pendingCount=${pendingHeightUpdates.size + 1}")
        pendingHeightUpdates += rowIndex
        if (!heightUpdatePosted) {
            heightUpdatePosted = true
            post {
                // The batch is copied and the flag reset before processing, so notifications
                // raised during the flush queue a new post instead of being lost.
                val pending = pendingHeightUpdates.toList()
                pendingHeightUpdates.clear()
                heightUpdatePosted = false
                Log.d("Table2RowHeight", "[notify] 🔄 batchFlush rows=$pending")
                pending.forEach(::performHeightUpdate)
            }
        }
    }

    private fun performHeightUpdate(rowIndex: Int) {
        // An index can be out of date after new data is submitted, so rows outside the adapter's
        // current range are dropped.
        if (rowIndex !in 0 until adapter.itemCount) {
            Log.d("Table2RowHeight", "[perform] ❌ row=$rowIndex outOfBounds itemCount=${adapter.itemCount}")
            return
        }
        // Only a visible row can be measured now. An off-screen row is just rebound, and
        // rowHeightProvider supplies its height when it is next bound.
        val vh = findVisibleViewHolder(rowIndex)
        if (vh != null) {
            // 行可见 → 重新测量后立即缓存
            val itemView = vh.itemView
            val oldLayoutParamsH = itemView.layoutParams?.height ?: -1
            // The row keeps its current width exactly and measures its height without a limit,
            // which gives its natural content height.
            val widthSpec = View.MeasureSpec.makeMeasureSpec(itemView.width, View.MeasureSpec.EXACTLY)
            val heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            itemView.measure(widthSpec, heightSpec)
            val measured = itemView.measuredHeight
            val cached = clampAndCacheRowHeight(rowIndex, measured)
            Log.d("Table2RowHeight", "[perform] row=$rowIndex oldLayoutH=$oldLayoutParamsH measuredH=$measured cachedH=$cached")
        } else {
            Log.d("Table2RowHeight", "[perform] row=$rowIndex ⚠️ vhNotFound — 行不可见，仅notifyItemChanged")
        }
        // Both halves of the row are rebound so the frozen and scrolling parts pick up the same
        // cached height.
        adapter.notifyItemChanged(rowIndex)
        freezeAdapter?.notifyItemChanged(rowIndex)
    }

    private fun findVisibleViewHolder(rowIndex: Int): XWTableRowViewHolder2? {
        // In freeze mode the scrolling RecyclerView holds the row's view holder.
        val scrollRv = freezeLayout?.scrollRecyclerView ?: bodyRecyclerView
        return scrollRv.findViewHolderForAdapterPosition(rowIndex) as? XWTableRowViewHolder2
    }

    /** 兜底最小值并写入行高缓存，返回实际写入值。 */
    internal fun clampAndCacheRowHeight(rowIndex: Int, heightPx: Int): Int {
        // Raises the height to at least the calculator's minimum. For example, with a 40px
        // minimum, a measured 28px is cached as 40.
        val clamped = heightPx.coerceAtLeast(rowHeightCalculator.minRowHeightPx)
        rowHeightCalculator.cacheHeight(rowIndex, clamped)
        return clamped
    }

    /**
     * 提交表格数据并刷新表体、统计行与高度。
     */
    fun submitData(data: TableData) {
        // Queued indices and cached heights refer to the previous rows, so both are reset before
        // new rows arrive.
        pendingHeightUpdates.clear()
        heightUpdatePosted = false
        rowHeightCalculator.clearCache()

        // When merging is configured, MergeCellHelper computes the merge result used by both
        // adapters and a freeze count, which decides below whether the frozen body is shown.
        val effectiveFreezeCols = if (config.mergeableCol > 0) {
            val (result, freezeCount) = MergeCellHelper.calculate(
                rowVMs = data.rows,
                columns = config.columns,
                mergeableCol = config.mergeableCol,
                freezeColumns = config.freezeColumns
            )
            mergeResult = result
            freezeCount
        } else config.freezeColumns

        // No rows means the placeholder is shown and every RecyclerView is hidden; the adapters
        // keep their previous lists.
        val shouldShowEmpty = data.rows.isEmpty()
        if (shouldShowEmpty) {
            placeholderView.visibility = VISIBLE
            bodyRecyclerView.visibility = GONE
            freezeLayout?.freezeRecyclerView?.visibility = GONE
            freezeLayout?.scrollRecyclerView?.visibility = GONE
        } else {
            placeholderView.visibility = GONE
            // The frozen body is used when it was built and either the merge result still leaves
            // frozen columns or the plain body was never attached.
            if (freezeLayout != null && freezeAdapter != null && (effectiveFreezeCols > 0 || bodyRecyclerView.parent == null)) {
                freezeLayout?.freezeRecyclerView?.visibility = VISIBLE
                freezeLayout?.scrollRecyclerView?.visibility = VISIBLE
                bodyRecyclerView.visibility = GONE
                // Both RecyclerViews and both adapters receive the same rows. toList hands the
                // adapters new lists, so later changes to data.rows don't alter them.
                freezeLayout?.freezeRecyclerView?.setRowVMs(data.rows)
                freezeLayout?.scrollRecyclerView?.setRowVMs(data.rows)
                freezeAdapter!!.submitList(data.rows.toList())
                adapter.submitList(data.rows.toList())
            } else {
                bodyRecyclerView.visibility = VISIBLE
                freezeLayout?.freezeRecyclerView?.visibility = GONE
                freezeLayout?.scrollRecyclerView?.visibility = GONE
                // The plain body is shown and the frozen RecyclerViews, if present, are hidden.
                bodyRecyclerView.setRowVMs(data.rows)
                adapter.submitList(data.rows.toList())
            }
        }
        // Statistics are refreshed only when the new data carries them; otherwise the footer keeps
        // its previous values.
        data.statistics?.let { updateStatistics(it) }
        // Posted so the height sync measures after the adapters have received the new list.
        post { applyFlexZeroMeasuredHeightIfNeeded(data.rows) }
    }

    /**
     * flexStatus=0 时，按内容高度把根节点高度同步给父 YogaLayout。
     */
    private fun applyFlexZeroMeasuredHeightIfNeeded(rows: List<ArrayContainerRowVM>) {
        // A configured positive fixed height always wins. Otherwise the root height is computed
        // for one of three cases: empty, frozen body, or plain body.
        if (!isFlexZero) return
        // 配置了固定 expectTableHeightDp 时直接使用固定高度
        if (config.expectTableHeightDp != null && config.expectTableHeightDp > 0f) {
            applyYogaFixedHeightPx()
            return
        }

        if (rows.isEmpty()) {
            // 空态：用占位容器的测量高度作为 body 的真实高度，再同步给 root
            val widthPx = columnWidths.sum().toInt().takeIf { it > 0 } ?: measuredWidth.takeIf { it > 0 } ?: DisplayUtil.screenWidth()
            // The placeholder's height is at least its own layout-params height. For example, if
            // it measures 90px but its params say 240px, 240px is used.
            val phHeight = measureHeightPx(placeholderView, widthPx).coerceAtLeast(placeholderView.layoutParams?.height ?: 0)

            // With a frozen body, the root height is the padding plus the larger of the
            // placeholder and FreezeLayout heights, with no separate header or footer term.
            if (freezeLayout != null && freezeAdapter != null && freezeColumnsList.isNotEmpty()) {
                val freezeHeight = measureHeightPx(freezeLayout!!, widthPx)
                val bodyH = maxOf(phHeight, freezeHeight)
                val rootH = paddingTop + paddingBottom + bodyH
                applyYogaHeightPxIfChanged(rootH)
                return
            }

            // For example, with 0 padding, a 48px header, a 240px placeholder and no visible
            // footer, the root height is 288px.
            val headerH = if (headerLayout.visibility == View.VISIBLE) measureHeightPx(headerLayout, widthPx) else 0
            val footerH = if (footerLayout.visibility == View.VISIBLE) measureHeightPx(footerLayout, widthPx) else 0
            val rootH = paddingTop + paddingBottom + headerH + phHeight + footerH
            applyYogaHeightPxIfChanged(rootH)
            return
        }

        // 非空且有 frozen column：body 是 FreezeLayout
        if (freezeLayout != null && freezeAdapter != null && freezeColumnsList.isNotEmpty() && bodyRecyclerView.visibility != VISIBLE) {
            // FreezeLayout is measured at the full table width, and its height plus padding
            // becomes the root height.
            val widthPx = columnWidths.sum().toInt().takeIf { it > 0 } ?: measuredWidth.takeIf { it > 0 } ?: DisplayUtil.screenWidth()
            val freezeHeight = measureHeightPx(freezeLayout!!, widthPx)
            val rootH = paddingTop + paddingBottom + freezeHeight
            applyYogaHeightPxIfChanged(rootH)
            return
        }

        // The body height is computed from the row models through the calculator, not measured
        // from views, so rows not yet laid out still count.
        val bodyHeight = rowHeightCalculator.calculateTotalHeight(rows, config.columns, columnWidths)
            .plus(bodyRecyclerView.paddingTop)
            .plus(bodyRecyclerView.paddingBottom)

        // 先把 body RecyclerView 的 LayoutParams 同步为内容高度，确保 root 在 measure 时能读到“body 的真实高度”
        bodyRecyclerView.layoutParams?.let { lp ->
            if (lp.height != bodyHeight) {
                // Writing the height into the RecyclerView's params lets the next layout of the
                // root see the full body height.
                lp.height = bodyHeight
                bodyRecyclerView.layoutParams = lp
            }
        }

        // The width is the sum of the column widths; measureHeightPx falls back to this view's
        // width or the screen width when the sum is 0.
        val widthPx = columnWidths.sum().toInt()
        val headerH = measureHeightPx(headerLayout, widthPx)
        val footerH = if (footerLayout.visibility == View.VISIBLE) measureHeightPx(footerLayout, widthPx) else 0

        // For example, a 48px header, 600px of rows, a 40px footer and 0 padding give 688px.
        val rootH = paddingTop + paddingBottom + headerH + bodyHeight + footerH
        applyYogaHeightPxIfChanged(rootH)
    }

    /**
     * Measures a view at an exact width with an unlimited height to read its natural height. This
     * overwrites the view's measured size until the next layout pass.
     */
    private fun measureHeightPx(view: View, widthPx: Int): Int {
        val w = widthPx.takeIf { it > 0 } ?: measuredWidth.takeIf { it > 0 } ?: DisplayUtil.screenWidth()
        val wSpec = View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY)
        val hSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        view.measure(wSpec, hSpec)
        return view.measuredHeight
    }

    /**
     * A negative target is clamped to 0, and a value equal to the last applied one is skipped. If
     * this view's params aren't YogaLayoutS params, nothing is applied or recorded.
     */
    private fun applyYogaHeightPxIfChanged(targetHeightPx: Int) {
        // Apply fixed only when expectTableHeightDp is provided by config.
        if (config.expectTableHeightDp != null && config.expectTableHeightDp > 0f && isFlexZero) {
            applyYogaFixedHeightPx()
            return
        }

        val safeHeight = targetHeightPx.coerceAtLeast(0)
        if (lastAppliedYogaHeightPx == safeHeight) return
        val lp = layoutParams
        if (lp !is YogaLayoutS.LayoutParams) return

        // The height is set on the params, which are then reassigned so the view registers the
        // change.
        lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.height, safeHeight.toFloat())
        layoutParams = lp

        // 同步到父 YogaLayout 的节点并重新布局
        val parent = findParentYogaLayout()
        // Copying the params into the parent's Yoga node makes Yoga recompute the layout. Without
        // such an ancestor or node, only this view requests a layout.
        parent?.getYogaNodeForView(this)?.let { node ->
            YogaLayoutS.applyLayoutParams(lp, node, this)
            parent.invalidate()
            parent.requestLayout()
        }
        requestLayout()

        // Recorded only after a successful write, so a failed attempt is retried with the same
        // value.
        lastAppliedYogaHeightPx = safeHeight
    }

    /**
     * Both callers check that expectTableHeightDp is non-null and positive before calling, which
     * the !! below relies on. For example, 200dp at 3x density is 600px.
     */
    private fun applyYogaFixedHeightPx() {
        // 固定高度模式：以配置的 expectTableHeightDp 作为 yoga 高度
        val dp = config.expectTableHeightDp!!
        // 1e21 用作 yoga 的未定义值，取消 minHeight 约束
        val safeMinHeight = 1e21f
        val targetHeightPx = DisplayUtil.dp2px(dp)
        // Skips the write when the same fixed height was already applied.
        if (lastAppliedYogaMinHeightPx == targetHeightPx) return

        val lp = layoutParams
        if (lp !is YogaLayoutS.LayoutParams) return
        lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.height, targetHeightPx.toFloat())
        lp.setParam(YogaLayoutS.LayoutParams.YogaNodeKey.minHeight, safeMinHeight)
        layoutParams = lp

        val parent = findParentYogaLayout()
        parent?.getYogaNodeForView(this)?.let { node ->
            YogaLayoutS.applyLayoutParams(lp, node, this)
            parent.invalidate()
            parent.requestLayout()
        }
        requestLayout()

        lastAppliedYogaMinHeightPx = targetHeightPx
    }

    /**
     * Walks up the ancestors to the nearest YogaLayoutS, returning null if none is found.
     */
    private fun findParentYogaLayout(): YogaLayoutS? {
        var p = parent
        while (p != null) {
            if (p is YogaLayoutS) return p
            p = p.parent
        }
        return null
    }

    /** 统计区更新 */
    fun updateStatistics(stats: List<StatisticsDef>) {
        // Each footer VM shows the value of the statistic whose code matches its column. With no
        // match, the title column shows the first statistic title and every other column is empty.
        // For example, with one statistic for "amount" valued "100" with title "Total", the amount
        // column shows 100 and the title column shows Total.
        val bottomVMs = vmCallback.getBottomVMs()
        // 第一个带 title 的统计项标题，显示在统计标题列
        val singleStatisticText = stats.firstOrNull { it.title != null }?.title
        val titleColIdx = statisticsTitleColumnIndex()

        // Text reaches only VMs that implement SimpleValueProtocol, and color only behaviors that
        // are FormTextView. Color.BLACK is passed as the fallback argument to
        // ColorUtil.parseColor.
        fun updateVmValue(vm: FormViewModel, text: String, color: String?) {
            (vm as? SimpleValueProtocol)?.updateValue(text, null)
            if (color != null) {
                val parsedColor = ColorUtil.parseColor(color, Color.BLACK)
                (vm.behavior as? FormTextView)?.setTextColor(parsedColor)
            }
        }

        // Applies the same rule to one half of a frozen footer, using absolute indices so the
        // title column and the VM lookup match the full column list.
        fun applyRow(
            colDefs: List<ColumnDef>,
            colOffset: Int
        ) {
            for (localIdx in colDefs.indices) {
                val absIdx = colOffset + localIdx
                val vm = bottomVMs.getOrNull(absIdx) ?: continue
                val colDef = colDefs[localIdx]
                // Statistics are matched by column code, and the first match in the list wins.
                val stat = stats.find { it.code == colDef.code }
                val text = statisticsCellText(absIdx == titleColIdx, stat, singleStatisticText)
                updateVmValue(vm, text, stat?.color)
            }
        }

        // 1. 非冻结模式的表尾行
        if (footerLayout.childCount > 0) {
            // The non-frozen footer is updated only if it was built with cells.
            for (colIdx in config.columns.indices) {
                val colDef = config.columns[colIdx]
                val vm = bottomVMs.getOrNull(colIdx) ?: continue
                val stat = stats.find { it.code == colDef.code }
                val text = statisticsCellText(colIdx == titleColIdx, stat, singleStatisticText)
                updateVmValue(vm, text, stat?.color)
            }
        }

        // 2. 冻结模式的冻结/滚动表尾行
        if (freezeFooterLayout != null) {
            applyRow(freezeColumnsList, colOffset = 0)
            applyRow(scrollColumnsList, colOffset = freezeSplitIndex)
        }
        // New values can change the text height, so the footer cells are equalized again.
        realignFooter()
    }

    /**
     * Hides every body view just as submitData does for empty rows, but leaves the adapters' lists
     * and the height cache untouched.
     */
    fun showEmptyPlaceholder() {
        placeholderView.visibility = VISIBLE
        bodyRecyclerView.visibility = GONE
        freezeLayout?.freezeRecyclerView?.visibility = GONE
        freezeLayout?.scrollRecyclerView?.visibility = GONE
        // 空数据也要触发一次高度同步，让 flexStatus=0 时根节点跟随
        post { applyFlexZeroMeasuredHeightIfNeeded(emptyList()) }
    }

    fun cancelRefresh() { swipeRefreshLayout?.isRefreshing = false }

    fun setOnRefreshListener(listener: () -> Unit) {
        // The callback is attached only when the table is refreshable; otherwise it is dropped.
        swipeRefreshLayout?.setOnRefreshListener { listener() }
    }

    // ==================== 列配置命令 ====================

    fun updateHeaderTitle(colCode: String, newTitle: String) {
        // The runtime state changes only for an in-range index, and getOrNull makes an
        // out-of-range index leave every VM untouched. Column widths are not recalculated here, so
        // a longer title is laid out at the current width until a hidden change triggers
        // recalculation.
        val colIdx = config.columns.indexOfColumnByKey(colCode)
        val effectiveTitle = normalizedHeaderTitle(colIdx, newTitle)
        if (colIdx in columnStates.indices) {
            columnStates[colIdx].title = effectiveTitle
        }
        vmCallback.getHeaderVMs().getOrNull(colIdx)?.setProperty("title", effectiveTitle)
    }

    /**
     * Unknown property names are ignored. For readonly and required only the state changes here,
     * and refreshColumns rebinds rows so they show it.
     */
    fun updateColumnProperty(colCode: String, property: String, value: Boolean) {
        val colIdx = config.columns.indexOfColumnByKey(colCode)
        if (colIdx !in columnStates.indices) return
        val state = columnStates[colIdx]
        when (property) {
            "hidden" -> state.hidden = value
            "readonly" -> state.readonly = value
            "required" -> state.required = value
            else -> return
        }
        if (property == "hidden") {
            // The order matters: new widths first, then resizing the header and footer cells, then
            // the scroll width of the layout manager, then a full rebind so body cells use the new
            // widths.
            recalculateColumnWidths()
            applyHeaderFooterColumnWidths()
            val totalWidth: Int = if (freezeLayout != null) {
                // In freeze mode the scrolling width excludes the frozen columns. For example,
                // widths [100, 80, 120, 150] with split 2 give 270px.
                val scrollStart = freezeSplitIndex.coerceAtMost(columnWidths.size)
                columnWidths.copyOfRange(scrollStart, columnWidths.size).sum().toInt()
            } else {
                columnWidths.sum().toInt()
            }
            activeScrollLayoutManager()?.updateTableWidthPx(totalWidth)
            adapter.notifyDataSetChanged()
            freezeAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Rebinds every row in both halves, which is how changes made only to column state become
     * visible.
     */
    fun refreshColumns() { adapter.notifyDataSetChanged(); freezeAdapter?.notifyDataSetChanged() }

    /**
     * In freeze mode the scrolling RecyclerView's manager is used; otherwise the plain body's
     * manager is used, with an isInitialized guard. A manager of another type yields null.
     */
    private fun activeScrollLayoutManager(): Table2LayoutManager? = when {
        freezeLayout != null -> freezeLayout?.scrollRecyclerView?.layoutManager as? Table2LayoutManager
        ::bodyRecyclerView.isInitialized -> bodyRecyclerView.layoutManager as? Table2LayoutManager
        else -> null
    }

    fun notifyDataHeightChanged() {
        // Only a body whose height wraps its content needs another layout after data height
        // changes. The request is posted, not made directly.
        if (bodyRecyclerView.layoutParams?.height == LayoutParams.WRAP_CONTENT) {
            bodyRecyclerView.post { bodyRecyclerView.requestLayout() }
        }
    }

    /**
     * Resets the body offset and puts the matching header and footer rows back at 0; in freeze
     * mode only the scrolling rows.
     */
    fun resetHorizontalScroll() {
        activeScrollLayoutManager()?.resetHorizontalOffset()
        if (freezeLayout != null) {
            scrollHeaderLayout?.scrollTo(0, 0)
            scrollFooterLayout?.scrollTo(0, 0)
        } else {
            headerLayout.scrollTo(0, 0)
            footerLayout.scrollTo(0, 0)
        }
    }

    /** 生命周期：注册/反注册全局布局监听器 */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is added on attach and removed on detach, so it fires only while this view
        // is in a window.
        viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        viewTreeObserver.removeOnGlobalLayoutListener(globalLayoutListener)
    }
}
