/*
 * Handle to a running upload: blocking result, cancel check and cancel.
 */
package com.ixrenix.apaas.servicese.storageservice

interface OSSAsyncResult {
    @Throws(Exception::class)
    fun getResult(): Boolean

    fun isCanceled(): Boolean

    fun cancel()
}
