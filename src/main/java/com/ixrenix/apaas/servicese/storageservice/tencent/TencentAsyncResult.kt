/*
 * Runs one upload as a fixed series of callback steps: an existence check, the upload, then a
 * check after the upload. Failures are mapped onto the storage exception types. cancel may be
 * called from another thread, which is why both flags are volatile. getResult checks them before
 * and after putObject, so a cancel during the upload is raised as OSSCancelException once
 * putObject returns.
 */
package com.ixrenix.apaas.servicese.storageservice.tencent

import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException

import java.util.concurrent.CancellationException

class TencentAsyncResult(
    val objectKey: String,
    val filePath: String,
    val callback: TencentAsyncResult.Callback
): OSSAsyncResult {

    interface Callback {
        fun checkIsNeedPutObject(): Boolean
        fun putObject(): Boolean
        fun checkExistAfterPutObject(): Boolean
    }
    @Volatile
    private var _isCanceled: Boolean = false

    @Volatile
    private var task: Boolean = false

    /**
     * Returns true without uploading when checkIsNeedPutObject says no upload is needed, even if
     * cancel was already called.
     */
    override fun getResult(): Boolean {
        try {
            // 1.检查是否存在
            if (!callback.checkIsNeedPutObject()) {
                return true
            }
            // 2.检查是否已取消，然后开始上传文件
            if (_isCanceled) {
                throw OSSCancelException()
            }
            task = callback.putObject()
            try {
                if (!task) {
                    throw Exception("文件传送中断")
                }
            } catch (e: Exception) {
                // A CancellationException becomes OSSCancelException. Anything else goes to the
                // outer catch, including the exception thrown for a false putObject result.
                if (e is CancellationException) {
                    throw OSSCancelException()
                }
                throw e
            }
            // If the task was canceled, throw OSSCancelException to handle it uniformly.
            if (_isCanceled || !task) {
                throw OSSCancelException()
            }
            // 3.再次检查OSS是否上传成功
            return callback.checkExistAfterPutObject()
        } catch (e: Exception) {
            // SDK client and service errors are wrapped in OSSCommonException with a
            // connection-failure message, and OSS exceptions pass through unchanged. Any other
            // error is wrapped with a transfer-failure message along with the object key and file
            // path.
            if (e is CosXmlClientException || e is CosXmlServiceException) {
                throw OSSCommonException("无法连接云存储服务", objectKey, filePath, e)
            }
            if (e is OSSException) {
                throw e
            }
            if (e is OSSCancelException) {
                throw e
            }
            throw OSSCommonException("传送文件失败", objectKey, filePath, e)
        }
    }

    override fun isCanceled(): Boolean {
        return _isCanceled
    }

    override fun cancel() {
        this._isCanceled = true
        this.task = false
    }
}
