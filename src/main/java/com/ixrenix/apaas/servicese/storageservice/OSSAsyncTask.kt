/*
 * Runs one cancellable upload as a BizTask. It starts the provider's async upload through OSSRoute
 * and blocks on the result. The outcome is then mapped to a cancel exception, the provider's own
 * error or a generic error.
 */
package com.ixrenix.apaas.servicese.storageservice

import com.ixrenix.apaas.servicese.biztask.BizTask
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException

class OSSAsyncTask(bizTaskGroup: BizTaskGroup) : BizTask(bizTaskGroup) {
    private var ossAsyncResult: OSSAsyncResult? = null
    /**
     * Guards isCanceled and ossAsyncResult, so a cancel either happens before the upload starts or
     * reaches the started result.
     */
    private val lock = Any()
    override fun cancel() {
        super.cancel()
        synchronized(lock) {
            isCanceled = true
            ossAsyncResult?.cancel();
        }
    }

    @Throws(Exception::class)
    fun uploadFileURI(providerKey: String, uri: String, filePath: String) {
        synchronized(lock) {
            // A cancel that arrives before the start throws without starting the upload.
            if (isCanceled) {
                throw OSSCancelException()
            }
            this.ossAsyncResult = OSSRoute.ossOperation(providerKey) { ossService, callback ->
                ossService.asyncUploadFile(uri, filePath, callback)
            }
        }
        val ossAsyncResult = this.ossAsyncResult!!
        try {
            ossAsyncResult.getResult()
            synchronized(lock) {
                // A completed result still counts as canceled if a cancel arrived in the meantime.
                if ((isCanceled || ossAsyncResult.isCanceled())) {
                    throw OSSCancelException()
                }
            }
        } catch (e: Exception) {
            if (e is OSSCancelException) {
                /**
                 * 手动取消异常
                 */
                throw e;
            } else {
                // Failures caused by a cancel surface as OSSCancelException, not as an error.
                synchronized(lock) {
                    if ((isCanceled || ossAsyncResult.isCanceled())) {
                        throw OSSCancelException()
                    }
                }
                // Provider errors pass through unchanged; anything else is wrapped with a retry
                // message.
                if (e is OSSException) {
                    throw e
                } else {
                    throw OSSCommonException("传输文件至云服务失败，请稍后重试", e)
                }
            }
        }
    }
}
