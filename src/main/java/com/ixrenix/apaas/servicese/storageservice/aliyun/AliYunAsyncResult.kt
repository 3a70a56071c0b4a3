/*
 * Runs one upload to Aliyun OSS as a blocking, cancellable result. getResult asks the callback
 * whether an upload is needed, starts it through the callback, waits on the returned task, then
 * lets the callback confirm the object. Failures leave as an OSSCommonException carrying the
 * object key and file path, except cancellation and OSSException, which pass through unchanged.
 * The cancel flag and task are shared with cancel(), which may run on another thread while
 * getResult blocks.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult
import com.alibaba.sdk.android.oss.model.OSSResult
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException

internal class AliYunAsyncResult(
    private val objectKey: String,
    private val filePath: String,
    private val callback: Callback
): OSSAsyncResult {
    /**
     * Supplies the decisions and the upload itself; getResult calls the three methods in
     * declaration order, the last only after a 200 status.
     */
    interface Callback {
        @Throws(Exception::class)
        fun checkIsNeedPutObject(): Boolean
        fun putObject(): OSSAsyncTask<OSSResult>
        @Throws(Exception::class)
        fun checkExistAfterPutObject(): Boolean
    }

    @Volatile
    private var _isCanceled = false
    @Volatile
    private var task:OSSAsyncTask<OSSResult>? = null
    @Throws(java.lang.Exception::class)
    override fun getResult(): Boolean {
        return try {
            val needPut = callback.checkIsNeedPutObject()
            if (!needPut) {
                return true
            }
            if(_isCanceled)
                throw OSSCancelException()
            // Stored before waiting so that a cancel() from another thread can stop the running
            // task.
            task = callback.putObject()
            val result = task!!.result
            // Checked again after waiting: if cancel() ran between the check above and this
            // assignment, the task was never cancelled, but the flag still turns the finished
            // upload into a cancellation.
            if(_isCanceled || task!!.isCanceled)
                throw OSSCancelException()
            // On 200 the Boolean from checkExistAfterPutObject becomes the method's result; any
            // other status is rebuilt as a ServiceException from the callback body and request ID.
            if (result.statusCode == 200) {
                callback.checkExistAfterPutObject()
            } else {
                var body = ""
                if (result is PutObjectResult) {
                    body = result.serverCallbackReturnBody
                } else if (result is CompleteMultipartUploadResult) {
                    body = result.serverCallbackReturnBody
                }
                throw OSSCommonException("连接云存储服务失败",objectKey,filePath, ServiceException(result.statusCode, body, "", result.requestId, "", ""))
            }
        } catch (e: Exception){
            when (e) {
                is ClientException -> {
                    throw OSSCommonException("无法连接云存储服务",objectKey,filePath, e)
                }
                is ServiceException -> {
                    throw OSSCommonException("传输文件至云服务失败",objectKey,filePath, e)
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
        task?.cancel()
    }
}
