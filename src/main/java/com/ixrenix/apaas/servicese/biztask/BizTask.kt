/*
 * Base task handed to request callbacks; the group calls cancel on cancelAll.
 */
package com.ixrenix.apaas.servicese.biztask

/**
 * 任务
 */
open class BizTask(
    val bizTaskGroup: BizTaskGroup
) {
    open fun cancel() {}

    @Volatile
    var isCanceled: Boolean = false

    val tag = hashCode()
}
