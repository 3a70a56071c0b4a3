/*
 * Routes a BizResult to exactly one callback: success with its data when `code` equals
 * `BizResult.noError`, otherwise fail with a message and an exception.
 */
package com.ixrenix.apaas.servicese

import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException

fun <T> transfer(bizResult: BizResult<T>, success: (success: T) -> Unit, fail: (msg: String, expt: Exception) -> Unit) {
    if (bizResult.code == BizResult.noError) {
        // Unchecked cast, so a wrong `data` type surfaces only where the callback uses it.
        success(bizResult.data as T)
    } else {
        // A failed result with no exception is reported as a generic error.
        if(bizResult.exception != null){
            val isTaskCanceled = bizResult.exception!! is BizTaskCancelException
            // Falls back to the fixed generic message when the exception has no message of its
            // own.
            fail(bizResult.exception!!.message ?: "未知错误", bizResult.exception!!)
        } else {
            fail("未知错误", Exception("未知错误"))
        }
    }
}
