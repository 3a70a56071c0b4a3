package com.ixrenix.apaas.widget.table2.style

/**
 * 表格样式预设枚举
 */
enum class TableStylePreset {
    /** 默认：舒适行高 */
    DEFAULT,

    /** 紧凑：更小行高与间距 */
    COMPACT,

    /** 基础：紧凑行高 */
    BASIC,

    /** 简约：大行高，斑马纹 */
    SIMPLICITY
}
