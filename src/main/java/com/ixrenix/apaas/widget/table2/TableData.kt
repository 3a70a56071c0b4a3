/*
 * Holds the rows and optional statistics that FormTable2.refresh submits to the table view.
 */
package com.ixrenix.apaas.widget.table2

import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.widget.table2.column.StatisticsDef

data class TableData(
    val rows: List<ArrayContainerRowVM>,
    val statistics: List<StatisticsDef>? = null
)
