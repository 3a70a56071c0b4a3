/*
 * Wraps one upload as a cancellable result. getResult runs the callback's three steps in order:
 * the skip check, the put, then the existence check. It blocks on the put's Future and maps every
 * failure to an OSS exception. Cancellation lives in a volatile flag as well as in the Future,
 * because cancel may come before putObject has returned a task, so the flag is checked both before
 * and after the put.
 */
package com.ixrenix.apaas.servicese.storageservice.minio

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

class MinioAWSAsyncResult(val objectKey:String, val filePath:String, val callback: Callback): OSSAsyncResult {

    //保留该变量，该状态不保存在task中是因为从发起上传到准备好task，中间有个时间窗口
    @Volatile
    private var _isCanceled = false
    @Volatile
    private var task : Future<PutObjectResult>? = null

    interface Callback {
        fun checkIsNeedPutObject():Boolean
        fun putObject():Future<PutObjectResult>
        fun checkExistAfterPutObject():Boolean
    }

    /**
     * Returns true without uploading when checkIsNeedPutObject says the object is already there.
     * Otherwise it blocks the calling thread until the put finishes and returns the verified
     * existence result.
     */
    override fun getResult(): Boolean
        {
            try{
                if(!callback.checkIsNeedPutObject()) {
                    return true
                }
                if(_isCanceled) {
                    throw OSSCancelException()
                }

                task = callback.putObject()
                try {
                    task!!.get()
                } catch (e: Exception){
                    // Future.get throws CancellationException once cancel(true) has cancelled the
                    // task, so that case is reported as a cancel, not as a transfer error.
                    if(e is CancellationException){
                        throw OSSCancelException()
                    }
                    // Unwrapping the ExecutionException lets an SDK exception thrown inside the
                    // pool thread reach the outer classification by its real type. A cause that is
                    // not an Exception leaves the wrapper to be thrown.
                    if(e is ExecutionException && e.cause is Exception){
                        throw e.cause as Exception
                    }
                    throw e
                }

                // A cancel that lands after the put completed but before this point still ends as
                // a cancel, not as success.
                if(_isCanceled || task!!.isCancelled) {
                    throw OSSCancelException()
                }

                return callback.checkExistAfterPutObject()

            }catch (e:Exception) {
                // The e !is AmazonServiceException test keeps service-side errors, which are also
                // AmazonClientException subclasses, for the next branch. Only failures without a
                // service response get the connection message.
                if (e is AmazonClientException && e !is AmazonServiceException) {
                    throw OSSCommonException("无法连接云存储服务", objectKey, filePath, e)
                }
                if (e is AmazonServiceException) {
                    throw OSSCommonException("传输文件至云服务失败", objectKey, filePath, e)
                }

                if(e is OSSException){
                    throw e
                }

                // Cancel exceptions pass through unwrapped, so callers can tell a cancel apart
                // from an OSSCommonException.
                if(e is OSSCancelException){
                    throw e
                }

                throw OSSCommonException("传送文件失败", objectKey, filePath, e)
            }
        }

    override fun isCanceled(): Boolean
        = _isCanceled

    /**
     * The flag is set first so that a getResult which has not created its task yet still sees the
     * cancel. If a put is running, cancel(true) interrupts its pool thread.
     */
    override fun cancel() {
        _isCanceled = true
        task?.cancel(true)
    }
}
