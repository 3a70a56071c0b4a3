package com.ixrenix.apaas.servicese.storageservice.azure

import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import java.util.concurrent.CancellationException
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

class AzureAsyncResult(val result: Future<Boolean>) : OSSAsyncResult {

    override fun getResult(): Boolean {
        try {
            // Waits at most 16 seconds, one more than the 15-second upload timeout. A timeout
            // escapes as TimeoutException, and a cancelled future as BizHttpCancelException.
            val value = result.get(16, TimeUnit.SECONDS)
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
