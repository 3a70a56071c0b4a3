package com.ixrenix.apaas.widget.table2.column

/**
 * 表格v2 列定义
 *
 * 仅承载核心配置：code/name/title/type/width/minWidth/maxWidth/align/hidden/flex
 * 单位统一为 dp（数值字段），渲染时再转换为 px
 */
data class ColumnDef(
    val code: String,                     // 列编码
    val name: String,                     // 列名称（主标题）
    val title: String? = null,            // 列标题（副标题）
    val type: String = "text",           // 组件类型（text/select/date 等）
    val width: Float? = null,            // 固定宽度（dp）
    val minWidth: Float? = null,         // 最小宽度（dp）
    val maxWidth: Float? = null,         // 最大宽度（dp）
    val flex: Float? = null,             // 弹性占比
    val align: String = "left",          // 对齐方式（left/center/right）
    val hidden: Boolean = false          // 隐藏标记
)
