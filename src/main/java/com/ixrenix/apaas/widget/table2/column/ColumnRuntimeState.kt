package com.ixrenix.apaas.widget.table2.column

/**
 * 列运行时状态
 */
data class ColumnRuntimeState(
    val code: String,                // 列编码
    var hidden: Boolean = false,     // 是否隐藏
    var required: Boolean = false,   // 是否必填
    var readonly: Boolean = false,   // 是否只读
    var title: String? = null        // 动态标题
)
