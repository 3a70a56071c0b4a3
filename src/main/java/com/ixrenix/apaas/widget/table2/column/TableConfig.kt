package com.ixrenix.apaas.widget.table2.column

/**
 * 表格全局配置
 */
data class TableConfig(
    val freezeColumns: Int = 0,            // 固定列数（从左起）
    val mergeableCol: Int = 0,             // 合并列数（从左起）
    val refreshable: Boolean = false,       // 支持下拉刷新
    val indexable: Boolean = false,
    val checkable: Boolean = false,
    val hiddenHeader: Boolean = false,      // 隐藏表头
    val primaryKey: String? = null,         // 区分行的主键
    val rowReadOnly: Boolean = false,       // 行级只读
    val rowHeightOverride: Float? = null,   // 行高（dp），为空时使用默认值
    /** 期望表格可视总宽（dp）。 */
    val expectTableWidthDp: Float? = null,
    /** 期望表格高度（dp）。 */
    val expectTableHeightDp: Float? = null,
    /** 样式 ID，默认 "default"。 */
    val styleType: String = "default",
    val columns: List<ColumnDef>,
    val statistics: List<StatisticsDef>? = null,
    /**
     * 需要按内容自适应高度的列 type 集合
     *（图片 / 日期区间 / 手机号 / 长文本等自定义视图）。
     */
    val dynamicHeightColumnTypes: Set<String> = setOf(
        "photo", "selectbox", "attachment", "daterange", "phonenumber", "textinputarea"
    ),
    /**
     * 需要按「控件尺寸 × 单元格内容」双向适配的列 type 集合。
     */
    val respectControlSizeColumnTypes: Set<String> = setOf("button")
)
