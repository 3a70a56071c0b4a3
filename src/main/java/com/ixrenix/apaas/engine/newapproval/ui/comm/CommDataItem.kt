/*
 * One conversation entry: type code, sender label, epoch-millisecond time, text.
 */
package com.ixrenix.apaas.engine.newapproval.ui.comm

data class CommDataItem(
        val type: Int,
        val from: String,
        val date: Long,
        val content: String
)
