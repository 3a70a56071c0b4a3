package com.ixrenix.apaas.lbs

/**
 * Receives a download result code: 1 on success, 2 on failure.
 */
interface OutFileDownCallBack {
    fun callback(result: Int)
}
