/*
 * Runs one S3 upload as a blocking, cancellable result with the same steps as the Aliyun version:
 * ask whether an upload is needed, start it through the callback, wait on the Future, then let the
 * callback confirm the object. AWS exceptions are wrapped in OSSCommonException with the key and
 * path; cancellation and OSSException pass through.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import com.amazonaws.AmazonClientException
import com.amazonaws.AmazonServiceException
import com.amazonaws.services.s3.model.PutObjectResult
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import java.util.concurrent.CancellationException
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

internal class AWSAsyncResult(
    private val objectKey: String,
    private val filePath: String,
    private val callback: Callback
): OSSAsyncResult {
    interface Callback {
        fun checkIsNeedPutObject(): Boolean
        fun putObject(): Future<PutObjectResult>
        fun checkExistAfterPutObject(): Boolean
    }

    @Volatile
    private var _isCanceled = false
    @Volatile
    private var task: Future<PutObjectResult>? = null
    @Throws(java.lang.Exception::class)
    override fun getResult(): Boolean {
        return try {
            val needPut = callback.checkIsNeedPutObject()
            if (!needPut) {
                return true
            }
            if(_isCanceled)
                throw OSSCancelException()
            task = callback.putObject()
            // Future.get wraps upload failures in ExecutionException; unwrapping the cause lets
            // the outer when see the real AWS exception type, and a cancelled Future becomes
            // OSSCancelException.
            try {
                task!!.get()
            }
            catch (e: Exception){
                if(e is CancellationException)
                    throw OSSCancelException()
                if(e is ExecutionException && e.cause is Exception)
                    throw e.cause as Exception
                throw e
            }
            if(_isCanceled || task!!.isCancelled)
                throw OSSCancelException()

            // Its Boolean is the method's result; there is no status code to check here, since a
            // failed upload has already thrown from get.
            callback.checkExistAfterPutObject()


        } catch (e: Exception){
            when (e) {
                is AmazonServiceException -> {
                    throw OSSCommonException("传输文件至云服务失败",objectKey,filePath, e)
                }
                is AmazonClientException -> {
                    throw OSSCommonException("无法连接云存储服务",objectKey,filePath, e)
                }
                is OSSException -> {
                    throw e
                }
                is OSSCancelException -> {
                    throw e
                }
                else -> {
                    throw OSSCommonException("传送文件失败",objectKey,filePath, e)
                }
            }
        }
    }

    override fun isCanceled(): Boolean {
        return _isCanceled
    }

    override fun cancel() {
        _isCanceled = true
        // true interrupts the thread running the upload if it has started; before the task is
        // stored only the flag is set, and getResult's checks pick it up.
        task?.cancel(true)
    }
}
