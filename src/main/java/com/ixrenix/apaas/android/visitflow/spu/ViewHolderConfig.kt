/*
 * Immutable holder of one item's display data: its status, title, date and time strings, and
 * must-do and selectable flags.
 */
package com.ixrenix.apaas.android.visitflow.spu

class ViewHolderConfig(
    val status: StatueType,
    val title: String,
    val dateTime: String,
    val startTime: String,
    val endTime: String,
    val isMustDo: Boolean,
    val isSelectable: Boolean,
) {

    enum class StatueType(val value: String) {
        FINISH("完成"),
        SKIP("跳过"),
        UNKNOW("")
    }


}
