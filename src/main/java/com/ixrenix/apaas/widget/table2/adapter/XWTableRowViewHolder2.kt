/*
 * Binds one data row of a table by lending each column's shared Behavior, held by a template VM,
 * to that row's data VM, so every row reuses the same cell views. initTemplateVM must register a
 * template VM and wrapper per column before bind does any work. bind then detaches the previous
 * data VMs, attaches the new ones, syncs the checkbox value, registers height listeners and sets
 * each cell's visibility and background. applyMeasuredDynamicRowHeight can then measure the
 * freshly bound content to grow the row, and releaseDataVMs undoes the attachments when the holder
 * is recycled. templateVMs, lastDataVMs and wrappers are parallel lists indexed by column, and
 * heightTrackers is keyed by the same index.
 */
package com.ixrenix.apaas.widget.table2.adapter

import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.table2.XWTableView2
import com.ixrenix.apaas.widget.table2.column.ColumnDef
import com.ixrenix.apaas.widget.table2.column.ColumnRuntimeState
import com.ixrenix.apaas.widget.table2.column.TableConfig
import com.ixrenix.apaas.widget.table2.merge.MergeCellHelper
import com.ixrenix.apaas.widget.table2.row.DynamicRowHeightResolver
import com.ixrenix.apaas.widget.table2.style.TableStyle

/**
 * 数据行 ViewHolder（视图复用模式）
 *
 * 复用原理：
 * - [initTemplateVM] 按列下标登记列 wrapper 与模板 VM，模板 VM 持有该列真实 Behavior。
 * - 每行绑定时，数据 VM（通过 [ArrayContainerRowVM.firstVMByCode] 获取）接管模板 VM 的 Behavior，
 *   上一次绑定的数据 VM 先脱钩（`behavior = null`）。
 * - 绑定后执行 [FormViewModel.viewDidLoad] + [FormViewModel.viewPrepareDisplay]，
 *   让 Behavior 的视图状态跟随数据 VM（可见/可编辑等）。
 */
class XWTableRowViewHolder2(
    private val rowView: ViewGroup,
    private val columns: List<ColumnDef>,
    private val columnStates: List<ColumnRuntimeState>,
    private val columnStartIndex: Int,
    private val isTableReadonly: () -> Boolean,
    private val mergeResult: () -> MergeCellHelper.MergeResult?,
    private val style: TableStyle
) : RecyclerView.ViewHolder(rowView) {

    /** 模板 VM，用于取 Behavior；与 wrappers 按列下标一一对应 */
    private val templateVMs = mutableListOf<FormViewModel?>()

    /** 上次 bind 的数据 VM（用于在下次 bind 开头清 `behavior = null` 脱钩） */
    private val lastDataVMs = mutableListOf<FormViewModel?>()

    /** 列 wrapper（用于快速访问以更新宽度和可见性） */
    private val wrappers = mutableListOf<FrameLayout?>()

    /** 动态高度列的 OnLayoutChangeListener（按 colIndex 管理，支持每列独立注册/替换/清理） */
    private val heightTrackers = mutableMapOf<Int, View.OnLayoutChangeListener>()

    /**
     * Grows the three parallel lists together with nulls so they always keep one size; registering
     * index 3 on empty lists adds four slots. lastDataVMs only gets its slots here, and bind later
     * writes into them by index.
     */
    fun initTemplateVM(index: Int, vm: FormViewModel, wrapper: FrameLayout) {
        while (templateVMs.size <= index) {
            templateVMs.add(null)
            lastDataVMs.add(null)
            wrappers.add(null)
        }
        templateVMs[index] = vm
        wrappers[index] = wrapper
    }

    /**
     * Hidden columns get width 0, and a missing width also falls back to 0; for example 120.7f
     * becomes 120 and a negative value clamps to 0. layoutParams is reassigned only when the width
     * actually differs, which avoids needless layout requests.
     */
    fun applyColumnWidths(widths: FloatArray) {
        val count = columns.size
        for (index in 0 until count) {
            val wrapper = wrappers.getOrNull(index) ?: continue
            val hidden = columnStates.getOrNull(index)?.hidden == true
            val width = if (hidden) 0 else widths.getOrElse(index) { 0f }.toInt().coerceAtLeast(0)
            val layoutParams = wrapper.layoutParams ?: continue
            if (layoutParams.width != width) {
                layoutParams.width = width
                wrapper.layoutParams = layoutParams
            }
        }
    }

    /**
     * 绑定数据行（视图复用模式）
     * - 把数据 VM 传递给 wrapper 子 View（真实 Behavior 的视图）
     * - 按列隐藏、VM 隐藏和合并信息更新 wrapper 背景和可见性
     */
    fun bind(
        row: ArrayContainerRowVM,
        rowIndex: Int,
        config: TableConfig,
        tableView: XWTableView2
    ) {
        // mergeResult is a function, so merge data is read fresh on every bind; mergeDrawables is
        // keyed by row index and then by absolute column index.
        val result = mergeResult()
        val mergeMap: Map<Int, MergeCellHelper.MergeCellInfo>? = result?.mergeDrawables?.get(rowIndex)

        // Odd rows get the stripe color. Even rows are explicitly reset to transparent because a
        // reused holder may still carry the stripe from an odd row.
        if (style.zebraStripe && rowIndex % 2 == 1) {
            rowView.setBackgroundColor(style.zebraStripeColor)
        } else {
            rowView.setBackgroundColor(Color.TRANSPARENT)
        }

        for ((colIndex, columnDef) in columns.withIndex()) {
            val templateVM = templateVMs.getOrNull(colIndex) ?: continue
            val behavior = templateVM.behavior ?: continue
            val wrapper = wrappers.getOrNull(colIndex) ?: continue
            // A column is skipped when it has no template VM, no behavior, no wrapper or no child
            // view.
            val actualView = wrapper.getChildAt(0) ?: continue
            // 清旧：先断开上一个数据 VM 的 behavior
            lastDataVMs.getOrNull(colIndex)?.behavior = null
            // 取本行数据 VM 并接管 behavior
            val prepareData = row.firstVMByCode(columnDef.code) ?: continue
            // The behavior is attached before viewDidLoad and viewPrepareDisplay, so both act on
            // the shared view and its visible and editable state follows this row's VM.
            prepareData.behavior = behavior
            prepareData.viewDidLoad(behavior)
            prepareData.viewPrepareDisplay()
            // 复位约束检查结果：避免上一次绑定遗留的检查状态带到新行的视图上
            (prepareData as? ConstraintCheckProtocol)?.resetCheckResult()
            // Recorded so that the next bind, or releaseDataVMs, can detach this VM from the
            // shared behavior.
            lastDataVMs[colIndex] = prepareData

            // 复选框列：把行的 isChecked 同步到数据 VM；被合并占用的行跳过
            if (columnDef.code == "_check") {
                // Rows present in occupiedToStart are left untouched. The checked flag is stored
                // as the string "1" or "0" and written only on change; a checked row whose VM
                // holds "0" gets "1".
                val isHeaderMerge = mergeResult()?.occupiedToStart?.containsKey(rowIndex) == true
                val protocol = prepareData as? SimpleValueProtocol
                val val1 = row.isChecked
                if (!isHeaderMerge && protocol != null) {
                    val valStr = if (val1) "1" else "0"
                    val current = protocol.fetchValue(null)
                    if (current != valStr) {
                        protocol.updateValue(valStr, null)
                    }
                }
            }

            // 动态高度追踪：为动态高度列添加 OnLayoutChangeListener
            if (config.dynamicHeightColumnTypes.contains(columnDef.type)) {
                // Non-dynamic columns instead drop any listener left over from an earlier bind in
                // which the same column index was dynamic.
                setupDynamicHeightTracking(colIndex, actualView, rowIndex, tableView, columnDef)
            } else {
                heightTrackers.remove(colIndex)?.let { actualView.removeOnLayoutChangeListener(it) }
            }

            val isHidden = columnStates.getOrNull(colIndex)?.hidden == true
            val vmHidden = prepareData.isHidden()
            // Merge entries are keyed by absolute column index, so the local index is offset; with
            // columnStartIndex 2, local column 1 looks up key 3.
            val mergeInfo = mergeMap?.get(columnStartIndex + colIndex)
            // wrapper.visibility 只表达"逻辑是否可见"（GONE = 隐藏列，布局不分配空间）；
            // 可视/不可视由 actualView.visibility 控制（VISIBLE / INVISIBLE），INVISIBLE 仍占布局空间，
            // 这样隐藏时不会让 wrapper 塌缩成 0 宽而覆盖相邻 cell。
            if (isHidden) {
                wrapper.visibility = View.GONE
                actualView.visibility = View.VISIBLE
            } else if (vmHidden) {
                // 自定义隐藏：列可见但内容不可视（INVISIBLE，占位不渲染）
                wrapper.visibility = View.VISIBLE
                actualView.visibility = View.INVISIBLE
            } else if (mergeInfo != null) {
                wrapper.visibility = View.VISIBLE
                // Merge styles 2 and 3 hide the content while keeping its space; every other style
                // shows it.
                actualView.visibility = when (mergeInfo.style) {
                    2, 3 -> View.INVISIBLE
                    else -> View.VISIBLE
                }
            } else {
                wrapper.visibility = View.VISIBLE
                actualView.visibility = View.VISIBLE
            }

            // 背景：合并单元格按合并样式，否则用内容背景（隐藏列不处理）
            if (mergeInfo != null) {
                // The merge background takes precedence even for a hidden column. A hidden column
                // that is not merged keeps whatever background it already had.
                wrapper.setBackgroundResource(getMergeBgRes(mergeInfo.style))
            } else if (!isHidden) {
                // A contentBg of 0 means no resource is set, so the cell falls back to plain
                // white.
                if (style.cellDrawables.contentBg != 0) {
                    wrapper.setBackgroundResource(style.cellDrawables.contentBg)
                } else {
                    wrapper.setBackgroundColor(Color.WHITE)
                }
            }
        }
    }

    /**
     * bind 后立即测量：用当前 bind 的数据测出动态高度列的自然高度，超过预估高度时覆盖行高。
     */
    fun applyMeasuredDynamicRowHeight(
        rowIndex: Int,
        estimatedHeightPx: Int,
        columnWidths: FloatArray,
        config: TableConfig,
        tableView: XWTableView2
    ) {
        // A fixed row-height override disables the measurement entirely.
        if (config.rowHeightOverride != null) return
        var maxDynamicHeight = 0
        var verticalPadding = 0
        for ((colIndex, columnDef) in columns.withIndex()) {
            if (!config.dynamicHeightColumnTypes.contains(columnDef.type)) continue
            if (columnStates.getOrNull(colIndex)?.hidden == true) continue
            val wrapper = wrappers.getOrNull(colIndex) ?: continue
            val child = wrapper.getChildAt(0) ?: continue
            // Content width is the column width minus horizontal padding; for example, 200 minus
            // 12 and 12 gives 176. Columns whose content width is zero or negative are skipped.
            val showColWidthPx = columnWidths.getOrElse(colIndex) { 0f }.toInt() - wrapper.paddingLeft - wrapper.paddingRight
            if (showColWidthPx <= 0) continue
            // Vertical padding is taken from the first wrapper that gets measured and is reused
            // for the whole row.
            if (verticalPadding == 0) verticalPadding = wrapper.paddingTop + wrapper.paddingBottom
            // An exact width with an unspecified height yields the content's natural height at
            // that width.
            child.measure(
                View.MeasureSpec.makeMeasureSpec(showColWidthPx, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            )
            if (child.measuredHeight > maxDynamicHeight) maxDynamicHeight = child.measuredHeight
        }
        // When no dynamic column could be measured, the estimated height stays in place.
        if (maxDynamicHeight <= 0) return
        val targetHeight = DynamicRowHeightResolver.resolveRowHeight(
            estimatedHeightPx,
            maxDynamicHeight,
            verticalPadding
        )
        // The row only ever grows here: a resolved height at or below the estimate returns early.
        // The table may clamp and cache the target, and the final value is applied only if it
        // differs from the current height.
        if (targetHeight <= estimatedHeightPx) return
        val finalHeight = tableView.clampAndCacheRowHeight(rowIndex, targetHeight)
        val params = rowView.layoutParams
        if (params != null && params.height != finalHeight) {
            Log.d("Table2RowHeight", "[bindMeasure] row=$rowIndex estH=$estimatedHeightPx dynMaxH=$maxDynamicHeight vPad=$verticalPadding -> h=$finalHeight")
            params.height = finalHeight
            rowView.layoutParams = params
        }
    }

    /**
     * 为动态高度列添加高度变化追踪
     *
     * 注册 [View.OnLayoutChangeListener]：
     * - 主动调用 `view.measure(width, UNSPECIFIED)` 测量目标视图自然高度；
     * - 比较新旧自然高度，有变化则通知 tableView 更新该行高度
     *
     * @param colIndex 列索引
     * @param view 数据 VM 的 Behavior 渲染视图
     * @param rowIndex 行索引
     * @param tableView 表格视图（用于触发刷新）
     * @param col 列定义（用于日志）
     */
    private fun setupDynamicHeightTracking(
        colIndex: Int,
        view: View,
        rowIndex: Int,
        tableView: XWTableView2,
        col: ColumnDef
    ) {
        // 复用 ViewHolder 时清理该列旧 OLL（避免残留 listener 导致跨行误触发）
        heightTrackers.remove(colIndex)?.let { view.removeOnLayoutChangeListener(it) }
        // Each listener captures rowIndex and colIndex at bind time, and the map keeps at most one
        // listener per column.
        val tracker = object : View.OnLayoutChangeListener {
            var lastNaturalHeight = -1
            override fun onLayoutChange(
                v: View, left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // 主动测量自然高度：宽度固定，高度不限
                v.measure(
                    View.MeasureSpec.makeMeasureSpec(v.width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                )
                val natural = v.measuredHeight
                Log.d(
                    "Table2RowHeight",
                    "[OLL] row=$rowIndex col=$colIndex type=${col.type} w=${v.width} layoutH=${bottom - top} naturalH=$natural lastNaturalH=$lastNaturalHeight"
                )
                val previous = lastNaturalHeight
                // A value of -1 marks that no height has been recorded yet, so the first callback
                // only sets a baseline. For example, -1→80 sends no notice, while 80→120 notifies
                // the table.
                val heightChanged = natural != previous && previous != -1
                lastNaturalHeight = natural
                if (heightChanged) {
                    Log.d(
                        "Table2RowHeight",
                        "[OLL] 🔥 heightChanged row=$rowIndex ${previous}→${natural} -> notifyCellHeightChanged"
                    )
                    // Posted so that the table is told after the current layout callback returns,
                    // not from inside it.
                    v.post { tableView.notifyCellHeightChanged(rowIndex) }
                }
                // 首次回调（lastNaturalHeight == -1）只记录高度，不通知
            }
        }
        // Stored so that a later bind or releaseDataVMs can remove this listener from the view.
        heightTrackers[colIndex] = tracker
        view.addOnLayoutChangeListener(tracker)
    }

    /**
     * ViewHolder 回收阶段释放数据 VM 对 behavior 的引用；
     * 同时移除所有 [heightTrackers] 注册的 OnLayoutChangeListener，避免跨 ViewHolder 误触发。
     *
     * 注：模板 VM (`templateVMs`) 的 behavior 在这里不断开。
     */
    fun releaseDataVMs() {
        // 清理所有 OLL（View 对象本身仍可复用）
        for ((colIndex, tracker) in heightTrackers) {
            // Removal goes through the view of the template's behavior, which is the shared view
            // for that column.
            templateVMs.getOrNull(colIndex)?.behavior?.view?.removeOnLayoutChangeListener(tracker)
        }
        heightTrackers.clear()
        for (i in templateVMs.indices) {
            // Each last data VM is detached and its slot cleared, so a later bind does not detach
            // the same VM again.
            lastDataVMs.getOrNull(i)?.behavior = null
            lastDataVMs[i] = null
        }
    }

    /**
     * Maps a merge style to a cell background drawable; any unknown style uses the plain content
     * background.
     */
    private fun getMergeBgRes(style: Int): Int = when (style) {
        1 -> R.drawable.cell_only_top_bg
        2 -> R.drawable.cell_middle_bg
        3 -> R.drawable.cell_only_bottom_bg
        else -> R.drawable.cell_content_bg
    }
}
