package com.ixrenix.apaas.widget.table2.adapter

import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.table2.applyCellAlignment
import com.ixrenix.apaas.widget.table2.XWTableView2
import com.ixrenix.apaas.widget.table2.XWTableViewCallback2
import com.ixrenix.apaas.widget.table2.column.ColumnDef
import com.ixrenix.apaas.widget.table2.column.ColumnRuntimeState
import com.ixrenix.apaas.widget.table2.column.TableConfig
import com.ixrenix.apaas.widget.table2.merge.MergeCellHelper
import com.ixrenix.apaas.widget.table2.style.TableStyle
import com.ixrenix.apaas.widget.view.FormTextView

/**
 * XWTableRowAdapter2
 *
 * RecyclerView 行 Adapter：
 *   - onCreateViewHolder 为各列创建模板 VM 与单元格容器
 *   - bind 时将行数据注入 ViewHolder，并按 rowHeightProvider 设置行高
 *   - onViewRecycled 时释放数据 VM
 */
class XWTableRowAdapter2(
    private val columns: List<ColumnDef>,
    private val columnStates: List<ColumnRuntimeState>,
    private val style: TableStyle,
    private val columnStartIndex: Int,
    private val isTableReadonly: () -> Boolean,
    private val vmCallback: XWTableViewCallback2,
    private val onRowFocus: (rowIndex: Int) -> Unit,
    private val mergeResultProvider: () -> MergeCellHelper.MergeResult,
    private val columnWidthsProvider: () -> FloatArray,
    /**
     * 行高计算回调
     *
     * 入参：rowVM + rowIndex；返回：单位 px
     */
    private val rowHeightProvider: (rowVM: ArrayContainerRowVM, rowIndex: Int) -> Int,
    /**
     * 主键字段名（可空）
     *
     * 空：DiffCallback 使用 identifier
     * 非空：DiffCallback 使用 primaryKey 字段的 fetchValue 作为 item identity
     */
    primaryKey: String? = null,
    private val config: TableConfig,
    /** 宿主 View */
    private val tableView: XWTableView2,
) : ListAdapter<ArrayContainerRowVM, XWTableRowViewHolder2>(DiffCallback(primaryKey)) {

    /** 主键字段名（可写） */
    var primaryKey: String? = primaryKey

    /**
     * DiffCallback：识别 item identity 与内容变化。
     *
     * primaryKey 非空：按主键字段值判等
     * primaryKey 为空：按 identifier 判等
     */
    class DiffCallback(private val primaryKey: String?) :
        DiffUtil.ItemCallback<ArrayContainerRowVM>() {

        override fun areItemsTheSame(old: ArrayContainerRowVM, new: ArrayContainerRowVM): Boolean {
            val pk = primaryKey
            return if (!pk.isNullOrEmpty()) {
                old.fetchValue(pk) == new.fetchValue(pk)
            } else {
                // 未配置主键时按 identifier 判等
                old.identifier == new.identifier
            }
        }

        override fun areContentsTheSame(old: ArrayContainerRowVM, new: ArrayContainerRowVM): Boolean {
            // 内容层面：逐字段比较字符串值
            val oldMap = old.rowDataMap
            val newMap = new.rowDataMap
            // Rows with a different number of fields are treated as changed without comparing
            // values.
            if (oldMap.size != newMap.size) return false
            for ((k, v) in oldMap) {
                val ov = v as? String
                val nv = newMap[k] as? String
                if (ov != nv) return false
                // Any non-null value that is not a String counts as changed, even if it equals the
                // new value, so such rows are always rebound.
                if (v != null && ov == null) return false // 非字符串值视为不同
            }
            return true
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): XWTableRowViewHolder2 {
        // Widths are read once here to size the cell containers; onBindViewHolder applies the
        // current widths again on every bind.
        val initialWidths = columnWidthsProvider()
        val cellPadHorizontal = DisplayUtil.dp2px(style.cellPaddingHorizontalDp)
        val cellPadVertical = DisplayUtil.dp2px(style.cellPaddingVerticalDp)
        val rowHeightPx = DisplayUtil.dp2px(style.rowHeightDp)

        val rowLayout = XWTableRowLayout2(parent.context).apply {
            orientation = LinearLayout.HORIZONTAL
            // 关闭 clipChildren，允许子 View 越出单元格边界
            clipChildren = false
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }

        // 创建 ViewHolder（各列模板 VM 稍后通过 initTemplateVM 传入）
        val vh = XWTableRowViewHolder2(
            rowView = rowLayout,
            columns = columns,
            columnStates = columnStates,
            columnStartIndex = columnStartIndex,
            isTableReadonly = isTableReadonly,
            mergeResult = mergeResultProvider,
            style = style
        )

        // 绑定 VH 级别的行触摸监听：ACTION_DOWN 获焦
        rowLayout.onRowTouchEvent = {
            val pos = vh.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) {
                onRowFocus(pos)
            }
        }

        // 为各列创建单元格 VM
        val cellVMs = vmCallback.onCreateCellVMs(columns)
        // Entry i of cellVMs belongs to column i; a null entry or a VM without a view gets no
        // container and no template VM.
        cellVMs.forEachIndexed { index, rawCellVM ->
            if (rawCellVM == null) return@forEachIndexed

            // Non-null entries must be FormViewModel; the cast throws otherwise.
            val cellVM = rawCellVM as FormViewModel
            val cellView = cellVM.behavior?.view ?: return@forEachIndexed

            val columnState = columnStates.getOrNull(index)
            val isHiddenColumn = columnState?.hidden == true

            // Throws if the callback returns more entries than there are columns.
            val columnDef = columns[index]
            val columnWidth = if (isHiddenColumn) {
                // 隐藏列视觉宽度为 0，保留位置索引（避免后续列索引错位）
                0
            } else {
                (initialWidths.getOrElse(index) { 0f }).toInt().coerceAtLeast(0)
            }

            // 尝试读取控件配置的宽高
            val widthStr = runCatching { cellVM.width }.getOrNull()
            val heightStr = runCatching { cellVM.height }.getOrNull()
            val controlWidthPx: Int?
            val controlHeightPx: Int?
            val respectSet = config.respectControlSizeColumnTypes
            // Only column types listed in respectControlSizeColumnTypes honour the control's own
            // size; other cells fill their container.
            if (columnDef.type in respectSet) {
                // Sizes not above 0 are ignored and leave the default layout size.
                controlWidthPx = SafeParser.safeToFloat(widthStr)
                    .takeIf { it > 0f }
                    ?.let { DisplayUtil.dp2px(it) }
                controlHeightPx = SafeParser.safeToFloat(heightStr)
                    .takeIf { it > 0f }
                    ?.let { DisplayUtil.dp2px(it) }
            } else {
                controlWidthPx = null
                controlHeightPx = null
            }

            val cellLayout = FrameLayout(parent.context).apply {
                layoutParams = LinearLayout.LayoutParams(columnWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                if (isHiddenColumn) {
                    visibility = View.GONE
                }
                // 控件模式下，若配置尺寸小于格子可用区，padding 按余量对称补
                val effectiveHPad = if (controlWidthPx != null && columnWidth > 0) {
                    // Example: column 100px, control 80px, padding 16px gives slack 20, so padding
                    // is min(16, 10) = 10 and 80 + 2*10 fits exactly.
                    val slack = (columnWidth - controlWidthPx).coerceAtLeast(0)
                    minOf(cellPadHorizontal, slack / 2)
                } else cellPadHorizontal
                val effectiveVPad = if (controlHeightPx != null && rowHeightPx > 0) {
                    // Uses the style row height, not the per-row height from rowHeightProvider.
                    val slack = (rowHeightPx - controlHeightPx).coerceAtLeast(0)
                    minOf(cellPadVertical, slack / 2)
                } else cellPadVertical
                setPadding(effectiveHPad, effectiveVPad, effectiveHPad, effectiveVPad)
            }

            applyCellAlignment(cellView, columnDef.align, columnDef.code, index)

            // 应用控件模式：TextView 强制字号 + 控件尺寸覆盖
            if (cellView is FormTextView) {
                cellView.setTextSize(style.cellTextSizeSp)
            }
            // Without a configured size, the view fills the width, wraps its height and sits
            // centred.
            val newW = controlWidthPx ?: ViewGroup.LayoutParams.MATCH_PARENT
            val newH = controlHeightPx ?: ViewGroup.LayoutParams.WRAP_CONTENT
            cellView.layoutParams = FrameLayout.LayoutParams(newW, newH).apply {
                gravity = Gravity.CENTER
            }

            cellLayout.addView(cellView)
            rowLayout.addView(cellLayout)

            // 把本轮作为单元格 VM 存入 VH（初始不绑业务数据，bind 时再注入）
            vh.initTemplateVM(index, cellVM, cellLayout)
        }

        return vh
    }

    override fun onBindViewHolder(holder: XWTableRowViewHolder2, position: Int) {
        // Assumes a non-null row at every bound position.
        val rowVM = getItem(position)!!

        // 按 rowHeightProvider 计算整行高度并写入 itemView
        val totalRowHeightPx = rowHeightProvider(rowVM, position)
        // Reassigning layoutParams requests a new layout so the height change takes effect.
        holder.itemView.layoutParams?.let { lp ->
            val oldHeight = lp.height
            lp.height = totalRowHeightPx
            holder.itemView.layoutParams = lp
            // Logs only on a change, so rebinding a row at the same height stays silent.
            if (oldHeight != totalRowHeightPx) {
                Log.d(
                    "Table2RowHeight",
                    "[bind] row=$position oldH=$oldHeight newH=$totalRowHeightPx",
                )
            }
        }

        // 注入最新列宽到 VH
        holder.applyColumnWidths(columnWidthsProvider())

        holder.bind(rowVM, position, config, tableView)

        // 绑定完成后按测量结果对齐行高
        holder.applyMeasuredDynamicRowHeight(
            rowIndex = position,
            estimatedHeightPx = totalRowHeightPx,
            columnWidths = columnWidthsProvider(),
            config = config,
            tableView = tableView,
        )
    }

    override fun onViewRecycled(holder: XWTableRowViewHolder2) {
        // Template VMs stay with the holder for reuse; only data VMs are released.
        holder.releaseDataVMs()
    }

}
