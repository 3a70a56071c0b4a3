package com.ixrenix.apaas.widget.table2.column

/**
 * 统计列扩展参数。
 */
data class StatisticsDef(
    val code: String,
    val type: String = "sum",
    val value: String? = null,
    val title: String? = null,
    val color: String? = null,
    val decimaldigits: Int = 2,
    val index: Int? = null
)
