/*
 * Supplies view models for a table's cells, built from column definitions, and for its header and
 * bottom summary row.
 */
package com.ixrenix.apaas.widget.table2

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.widget.table2.column.ColumnDef

/**
 * 表格视图协议
 */
interface XWTableViewCallback2 {

    fun onCreateCellVMs(columns: List<ColumnDef>): List<FormViewModel?>

    /**
     * 表头
     */
    fun getHeaderVMs(): List<FormViewModel?>

    /**
     * 底部汇总行
     * null = 不显示汇总行
     */
    fun getBottomVMs(): List<FormViewModel?>
}
