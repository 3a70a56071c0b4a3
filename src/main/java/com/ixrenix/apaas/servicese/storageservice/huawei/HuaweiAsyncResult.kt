/*
 * Runs one deferred upload. getResult runs the Callback's pre-check, submits the transfer, blocks
 * on its Future and then runs the post-check, while cancel may be called from another thread. Both
 * fields are volatile so that cancel sees the task that getResult assigned. A cancel made before
 * submission is caught by the flag check, and one made during the transfer interrupts the Future.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.obs.services.exception.ObsException
import com.ixrenix.apaas.servicese.storageservice.OSSAsyncResult
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCancelException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSCommonException
import com.ixrenix.apaas.servicese.storageservice.exception.OSSException
import java.util.concurrent.CancellationException
import java.util.concurrent.Future

class HuaweiAsyncResult(val objectKey: String, val filePath: String, val callback: Callback): OSSAsyncResult {

    @Volatile
    private var _isCanceled: Boolean = false
    @Volatile
    private lateinit var task: Future<Boolean>

    override fun isCanceled(): Boolean = _isCanceled

    override fun cancel() {
        ///取消
        _isCanceled = true
        // Before getResult assigns the task there is nothing to cancel; the flag alone stops the
        // later submission.
        if(::task.isInitialized) {
            task.cancel(true)
        }
    }

    /**
     * Returns true at once when the pre-check finds the object already stored. A false transfer
     * result, a CancellationException, or a cancel flag seen after completion each ends in an
     * exception.
     */
    override fun getResult(): Boolean {
        try {
            if(!callback.checkIsNeedPutObject()){
                return true
            }
            if(_isCanceled) throw OSSCancelException()
            task = callback.putObject()
            try {
                // get blocks the calling thread until the executor finishes the upload.
                if(!task.get()) { throw Exception("文件传送中断")}
            } catch (ex: Exception) {
                if(ex is CancellationException){throw OSSCancelException()}
                throw ex
            }
            if(_isCanceled || task.isCancelled) throw OSSCancelException()
            //检查上传后文件是否存在
            return callback.checkExistAfterPutObject()
        }catch (ex: Exception){
            if (ex is ObsException) {
                throw OSSCommonException("无法连接云存储服务", objectKey, filePath, ex)
            }
            if (ex is OSSException) {
                throw ex
            }
            if (ex is OSSCancelException) {
                throw ex
            }
            throw OSSCommonException("传送文件失败", objectKey, filePath, ex)
        }
    }

    interface Callback {
        @Throws(Exception::class)
        fun checkIsNeedPutObject() : Boolean
        @Throws(Exception::class)
        fun checkExistAfterPutObject() : Boolean
        fun putObject(): Future<Boolean>
    }

}
