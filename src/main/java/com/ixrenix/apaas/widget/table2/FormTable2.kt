/*
 * Adapts XWTableView2 to the FormViewBehavior contract, so a form can host the table like any
 * other field. Row data and statistics arrive through refresh as TableData. Every other method
 * forwards to the single tableView, covering adapter notifications, header and column updates, the
 * empty placeholder and pull-to-refresh control.
 */
package com.ixrenix.apaas.widget.table2

import android.content.Context
import android.view.View
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.widget.table2.adapter.XWTableRowAdapter2
import com.ixrenix.apaas.widget.table2.column.StatisticsDef
import com.ixrenix.apaas.widget.table2.column.TableConfig

class FormTable2(
    context: Context,
    private val config: TableConfig,
    private val vmCallback: XWTableViewCallback2,
    private val onRowFocus: (Int) -> Unit,
    private val isFlexZero: Boolean,
) : FormViewBehavior<TableData> {

    /**
     * Built once from the constructor arguments, so the view returned by getView and the adapter
     * returned by getAdapter always belong to this same instance.
     */
    val tableView: XWTableView2 = XWTableView2(
        context = context,
        config = config,
        vmCallback = vmCallback,
        onRowFocus = onRowFocus,
        isFlexZero = isFlexZero,
    )

    override fun getView(): View = tableView

    @Deprecated("Deprecated in base interface")
    override fun getData(): FormViewData<TableData>? = null

    override fun refresh(formData: FormViewData<TableData>) {
        // A null value leaves the current rows in place, but cancelRefresh below still runs, so a
        // pending refresh indicator is dismissed even when no data arrives.
        formData.value?.let { tableView.submitData(it) }
        tableView.cancelRefresh()
    }

    override fun setReadonly(readonly: Boolean) {
        tableView.setReadonly(readonly)
    }

    /**
     * Rebinds every row, whereas notifyMainDataItemChanged rebinds only the row at rowIndex.
     */
    fun notifyMainDataChanged() { tableView.adapter.notifyDataSetChanged() }
    fun notifyMainDataItemChanged(rowIndex: Int) { tableView.adapter.notifyItemChanged(rowIndex) }
    fun notifyCellHeightChanged(rowIndex: Int) { tableView.notifyCellHeightChanged(rowIndex) }
    fun getAdapter(): XWTableRowAdapter2 = tableView.adapter
    fun refreshStaticsData(statics: List<StatisticsDef>) { tableView.updateStatistics(statics) }
    fun emptyData() { tableView.showEmptyPlaceholder() }
    fun cancelRefresh() { tableView.cancelRefresh() }
    fun setOnRefreshListener(listener: () -> Unit) { tableView.setOnRefreshListener(listener) }

    /** 按 colCode 找到 header cell 并改成新 title。 */
    fun updateHeaderTitle(colCode: String, newTitle: String) {
        tableView.updateHeaderTitle(colCode, newTitle)
    }

    /** 动态更新单列运行期属性。 */
    fun updateColumnProperty(colCode: String, property: String, value: Boolean) {
        tableView.updateColumnProperty(colCode, property, value)
    }

    /** 刷新当前列集合。 */
    fun refreshColumns() {
        tableView.refreshColumns()
    }
}
