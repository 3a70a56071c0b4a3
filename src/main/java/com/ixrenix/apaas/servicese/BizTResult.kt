/*
 * Deprecated adapter that forwards to the top-level `transfer`; the Int values the callbacks
 * return are dropped.
 */
package com.ixrenix.apaas.servicese

@Deprecated("废弃，不再使用")
class BizTResult {
    companion object {
        fun <T> transfer(bizResult: BizResult<T>, success: (success: T) -> Int, fail: (msg: String, expt: Exception) -> Int) {
            com.ixrenix.apaas.servicese.transfer(bizResult,
                { data -> success(data) },
                { msg, expt -> fail(msg, expt) })
        }
    }
}
