package com.ixrenix.apaas.servicese.storageservice.azure

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class AzureAsyncResult(val result: Future<Boolean>) : OSSAsyncResult {

    override fun getResult(): Boolean {
        try {
            // Waits until the task finishes; the upload itself is bounded by its 15-second
            // timeout. A cancelled future escapes as BizHttpCancelException.
            val value = result.get()
            if (result.isCancelled) {
                throw BizHttpCancelException()
            }
            return value
        } catch (e: Exception) {
            if (e is CancellationException) throw BizHttpCancelException()
            throw e
        }
    }

    override fun isCanceled(): Boolean {
        return result.isCancelled
    }

    override fun cancel() {
        result.cancel(true)
    }

}
