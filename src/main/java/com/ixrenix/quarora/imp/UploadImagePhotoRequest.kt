/*
 * Uploads a photo's local file to object storage as one step in a chain of AiPhotoRequest steps.
 * doRequest stores the value, shows a progress dialog and an item tip, then starts an IO coroutine
 * that uploads the file, removes any query string from the file URL, stores the URL in httpUrl and
 * passes the value on with doNext. Any failure goes to requestException, which switches to the
 * main thread, resets the item tip and, unless tips are non-blocking, offers a retry. cancel stops
 * the upload job and the next step.
 */
package com.ixrenix.quarora.imp

import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiPhotoRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.widget.AITipDialog
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * 上传图片
 *
 */
class UploadImagePhotoRequest<T> : AiPhotoRequest<T>() {

    /**
     * Handle of the upload coroutine, kept so cancel can stop it; it stays null if getActivity()
     * returned null when the upload started.
     */
    private var job: Job? = null
    lateinit var aiPhotoValue: AIPhotoValue

    @Override
    override fun doRequest(t: T) {
        // This is a checked cast at run time, so any value that is not an AIPhotoValue throws
        // ClassCastException here before anything is shown.
        aiPhotoValue = t as AIPhotoValue
        showProgressDialog("上传中，请稍候")
        setCurrentItemTip((aiPhotoValue as T), "正在上传", 2)
        uploadAIDetectImage(aiPhotoValue.localPath)
    }


    @Override
    override fun requestException(e: Exception) {
        // Called from the IO coroutine's catch block, so the dialog and tip work is moved to the
        // main thread.
        getActivity()?.lifecycleScopeLaunch(Dispatchers.Main) {
            dismissProgressDialog()
            setCurrentItemTip((aiPhotoValue as T), "待上传", 6)
            if (!isNonBlockingTips()) {
                getActivity()?.run {
                    if (isOfflineDetect()) {
                        AITipDialog.showAskRetry(this, "提示", "图片上传失败,是否重试(不重试则离线提交)？") {
                            if (it == AITipDialog.ButtonType.POSITIVE) {
                                // Retrying re-runs the whole step: progress dialog, tip and a new
                                // upload job.
                                doRequest((aiPhotoValue as T))
                            } else if (it == AITipDialog.ButtonType.NEGATIVE) {
                                // Declining in offline mode only refreshes the thumbnail with the
                                // same state code as the tip above; the value is not passed to the
                                // next step.
                                refreshThumbView((aiPhotoValue as T), 6)
                            }
                        }
                    } else {
                        AITipDialog.showAskRetry(this, "提示", "图片上传失败,是否重试？") {
                            if (it == AITipDialog.ButtonType.POSITIVE) {
                                doRequest((aiPhotoValue as T))
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 上传图片
     */
    private fun uploadAIDetectImage(imagePath: String) {
        job = getActivity()?.lifecycleScopeLaunch(Dispatchers.IO) {
            val storagePath = TrueTimeService.getTrueTime()
            // With no slash, lastIndexOf returns -1 and index + 1 is 0, so the whole path becomes
            // the file name.
            val index = imagePath.lastIndexOf("/")
            val localFileName = imagePath.substring(index + 1)
            try {
                OSSStorageService.uploadFile("", storagePath, imagePath)
                var url = OSSStorageService.getFileFullUrl("", storagePath, localFileName)
                //去掉路径后的查询参数
                if (url.contains("?"))
                    // For example, a.jpg?x=1 becomes a.jpg.
                    url = url.substring(0, url.indexOf("?"))
                dismissProgressDialog()
                aiPhotoValue.httpUrl = url
                // doNext runs on the IO dispatcher inside the try, so an exception it throws is
                // also reported as an upload failure.
                doNext((aiPhotoValue as T))
            } catch (e: Exception) {
                requestException(e)
            }
        }
    }


    override fun cancel() {
        job?.cancel()
        // Cancellation is passed down the chain through next.
        next?.cancel()
    }
}
