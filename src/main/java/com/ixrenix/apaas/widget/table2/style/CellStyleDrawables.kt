package com.ixrenix.apaas.widget.table2.style

/** 单元格背景 Drawable 资源 ID */
data class CellStyleDrawables(
    val headerBg: Int,   // 表头背景
    val contentBg: Int,  // 正文背景
    val footerBg: Int    // 合计行背景
)
