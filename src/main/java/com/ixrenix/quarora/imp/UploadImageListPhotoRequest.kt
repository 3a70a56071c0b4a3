/*
 * Uploads the local photos of a shared AIPhotoValue list that have no httpUrl yet, in parallel, to
 * OSS storage, writes each resulting URL back onto its item and updates a progress tip. doRequest
 * stores the list and starts the upload on the IO dispatcher. If nothing needs uploading or every
 * upload succeeds, doNext passes the same list on. If any upload fails, requestException runs on
 * Main and shows a retry dialog that reruns doRequest. Every method reads the list field, so
 * doRequest must run first.
 */
package com.ixrenix.quarora.imp

import android.text.TextUtils
import android.util.Log
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.quarora.aiphoto.remote.lifecycleScopeLaunch
import com.ixrenix.quarora.base.AiSpliceRequest
import com.ixrenix.quarora.bean.AIPhotoValue
import com.ixrenix.quarora.widget.AITipDialog
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import net.dalrezo.aidetect.bean.AIException

/**
 * 上传 ai拍照 照片列表
 */
class UploadImageListPhotoRequest<T : Any> : AiSpliceRequest<T>() {
    private var lifecycleScopeLaunch: Job? = null
    private lateinit var aiPhotoValueList: List<AIPhotoValue>

    override fun doRequest(param: T) {
        // The list stored here is the one later steps read and update, so requestException and
        // upLoadAIDetectImages depend on this assignment having happened.
        aiPhotoValueList = param as MutableList<AIPhotoValue>
        setCurrentItemTip(aiPhotoValueList, "正在上传", 2)
        uploadAIDetectImage(aiPhotoValueList)
    }


    // 处理上传照片异常
    override fun requestException(e: Exception) {
        setCurrentItemTip(aiPhotoValueList, "待上传", 6)
        getActivity()?.let {
            AITipDialog.showAskRetry(it, "提示", "图片上传失败,请点击重试${asyncTip}"
            ) { buttonType ->
                when (buttonType) {
                    AITipDialog.ButtonType.POSITIVE -> {
                        // Retrying passes the same list again, so items that already got an
                        // httpUrl are skipped and only the failed photos are uploaded.
                        doRequest(aiPhotoValueList as T)
                    }

                    AITipDialog.ButtonType.NEGATIVE -> {
                        setCurrentItemTip(aiPhotoValueList, "待上传", 6)

                    }
                    else -> {}
                }
            }
        }

    }

    // 上传还没有网络地址的照片
    private fun uploadAIDetectImage(aiPhotoValueList: List<AIPhotoValue>) {
        lifecycleScopeLaunch = getActivity()?.let {
            it.lifecycleScopeLaunch(Dispatchers.IO) {
                // Items with a URL from an earlier attempt are left out; for example, 5 items with
                // 2 already uploaded give 3 local paths.
                val readyUploadImages = aiPhotoValueList.filter {
                    TextUtils.isEmpty(it.httpUrl)
                }.map { it.localPath }
                if (readyUploadImages.isEmpty()) {
                    doNext(aiPhotoValueList as T)
                } else {
                    val uploadAIDetectImages = upLoadAIDetectImages(readyUploadImages, this)
                    // A non-empty result means at least one upload returned an empty URL; the
                    // error is handled on Main because handling it shows a dialog.
                    if (uploadAIDetectImages.isNotEmpty()) getActivity()?.let {
                        it.lifecycleScopeLaunch(Dispatchers.Main) { requestException(AIException()) }
                    } else {
                        doNext(aiPhotoValueList as T)
                    }
                }
            }
        }
    }

    suspend fun upLoadAIDetectImages(readyUploadImageUrls: List<String>, coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO)): List<String> {
        // The counter starts at the number of items already uploaded, so progress covers the whole
        // list: with 5 items and 3 to upload it starts at 2 and ends at 5.
        val index = AtomicInteger(aiPhotoValueList.size - readyUploadImageUrls.size)
        val failedImages = mutableListOf<String>()

        // Each path gets its own async upload in the given scope; awaitAll waits for every one
        // before the failed paths are returned.
        val deferredList = readyUploadImageUrls.map { url ->
            coroutineScope.async {
                val result = uploadAIDetectImage(
                    url,
                    aiPhotoValueList.find { it.localPath == url }?.stroges ?: "",
                    coroutineScope
                )
                index.incrementAndGet()
                setUploadData(url, result, index)
                Log.e("jbjb", "上传本地照片:" + url + " 上传进度:${index.get()}/${readyUploadImageUrls.size} [${Thread.currentThread().name}]")
                // An empty string means the upload failed; the list is locked because several
                // coroutines may add to it at once.
                if (result == "") synchronized(failedImages) { failedImages.add(url) }
            }
        }
        deferredList.awaitAll()
        return failedImages

    }

    private fun setUploadData(imagePath: String, result: String, index: AtomicInteger) {
        // The first item with this localPath is updated; if no item has it, indexOf gives -1 and
        // getOrNull skips the write.
        val indexOfIndex = aiPhotoValueList.map {
            it.localPath
        }.indexOf(imagePath)
        aiPhotoValueList.getOrNull(indexOfIndex)?.httpUrl = result
        getActivity()?.let {
            it.lifecycleScopeLaunch(Dispatchers.Main) {
                setCurrentItemTip(
                    aiPhotoValueList,
                    "正在上传:${index.get()}/${aiPhotoValueList.size}",
                    2
                )
            }
        }

    }

    private suspend fun uploadAIDetectImage(imagePath: String, storage: String, coroutineScope: CoroutineScope = CoroutineScope(
        Dispatchers.IO)): String = withContext(coroutineScope.coroutineContext) {
        var fileUrl = ""
        val trueTime = TrueTimeService.getTrueTime()
        // The name is the text after the last slash; with no slash, lastIndexOf gives -1, so the
        // whole path is used.
        val fileName = imagePath.substring(imagePath.lastIndexOf("/") + 1)
        try {
            requestAiBefore(2)
            OSSStorageService.uploadFile(storage, trueTime, imagePath)
            val fileUrL = OSSStorageService.getFileFullUrl(storage, trueTime, fileName)
            // The query string is cut off so only the bare address is stored, for example "a?b"
            // becomes "a".
            var realUrl = if (fileUrL.contains("?")) {
                fileUrL.substring(0, fileUrL.indexOf("?"))
            } else {
                fileUrL
            }
            // The URL is kept only if the storage check finds the file; otherwise, or after any
            // exception, an empty string is returned and counted as a failure.
            if (OSSStorageService.checkFileIsExist(storage, trueTime, fileName)) {
                fileUrl = realUrl
            }
        } catch (e: Exception) {
            addLog(groupId, mapOf(
                "errorMsg" to e.message,
                "fileName" to fileName
            ).toString(), "图片上传失败", "aisplicephoto")
            e.printStackTrace()
        }
        return@withContext fileUrl
    }

    override fun cancel() {
        // Cancelling also stops the next request in the chain.
        lifecycleScopeLaunch?.cancel()
        next?.cancel()
    }

}
