package com.ixrenix.apaas.engine.newapproval.model.existprocess

/**
 * @description 需要处理的流程数量
 */
data class ProcessCount(
    val reviewcount: Int? = null,
    val todocount: Int? = null
)
