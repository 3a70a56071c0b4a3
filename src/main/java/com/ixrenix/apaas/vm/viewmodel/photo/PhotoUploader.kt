/*
 * Builds upload descriptors for photos and uploads one image at a time through OSSStorageService,
 * reporting to an UpLoadInstantlyListener and an UploadCallback. The storage value from the
 * constructor or setStorage is shared by collectUploadFiles and upload, and a null storage is
 * passed on as an empty string. upload runs the transfer inside Dispatcher.thread and reports back
 * through Dispatcher.main. On failure it hands the caller a retry action that re-runs the same
 * upload, and showUploadFailureDialog offers that retry or a discard through a TipDialog.
 */
package com.ixrenix.apaas.vm.viewmodel.photo

import android.app.Activity
import android.text.TextUtils
import com.ixrenix.apaas.photolib.UpLoadInstantlyListener
import com.ixrenix.apaas.photolib.core.ImageUri
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.TipDialog
import com.ixrenix.apaas.widget.bean.PhotoViewModelData

/**
 * 照片上传器
 * <p>
 * 封装照片上传相关逻辑
 */
class PhotoUploader(private var storage: String?) {

    /**
     * upload reads this field inside its dispatched block, so a change made before that block runs
     * also applies to an upload already started.
     */
    fun setStorage(storage: String?) {
        this.storage = storage
    }

    /**
     * 收集待上传文件列表
     */
    fun collectUploadFiles(photos: List<PhotoViewModelData>): List<UploadFileInfo> {
        val list = mutableListOf<UploadFileInfo>()
        if (photos.isEmpty()) return list

        // One UploadFileInfo is added per photo, in list order; the path joins IMAGEPATH with the
        // photo's source, and a null createTime becomes an empty string.
        photos.forEach { data ->
            list.add(
                UploadFileInfo(
                    storage ?: "",
                    data.createTime ?: "",
                    PathConstant.IMAGEPATH + "/" + data.source,
                    data.isTrick()
                )
            )
        }
        return list
    }

    /**
     * 执行上传操作
     *
     * @param imageUri 图片URI信息
     * @param listener 上传监听器
     * @param callback 上传回调
     */
    fun upload(
        imageUri: ImageUri,
        listener: UpLoadInstantlyListener?,
        callback: UploadCallback?
    ) {
        // The upload source is the image's createtime, or the current epoch milliseconds as a
        // string when createtime is null or empty.
        val uploadSource = if (TextUtils.isEmpty(imageUri.createtime)) {
            "" + System.currentTimeMillis()
        } else {
            imageUri.createtime
        }
        // The local path is preferred; only when it is empty is the path rebuilt from IMAGEPATH
        // and the file name.
        val uploadFile = if (TextUtils.isEmpty(imageUri.localPath)) {
            PathConstant.IMAGEPATH + "/" + imageUri.fileName
        } else {
            imageUri.localPath
        }

        Dispatcher.thread {
            try {
                // Any exception thrown here skips both success calls and goes to the catch block.
                OSSStorageService.uploadFile(storage ?: "", uploadSource, uploadFile)
                Dispatcher.main {
                    listener?.callBack()
                    callback?.onSuccess()
                }
            } catch (e: Exception) {
                Dispatcher.main {
                    // The retry action calls upload again with the same arguments, so a repeated
                    // failure produces a new onRetry call each time.
                    callback?.onRetry { upload(imageUri, listener, callback) }
                }
            }
        }
    }

    /**
     * 显示上传失败重试对话框
     */
    fun showUploadFailureDialog(
        activity: Activity,
        imageUri: ImageUri,
        listener: UpLoadInstantlyListener?,
        callback: UploadCallback?,
    ) {
        TipDialog.showAskRetry(
            activity,
            translate("图片上传失败"),
            translate("照片上传失败，是否继续上传照片？")
        ) {
            // The pressed button is the lambda's receiver: positive re-runs the upload, negative
            // calls onDiscard when a callback exists, and any other button does nothing.
            when (this) {
                TipDialog.ButtonType.POSITIVE -> {
                    upload(imageUri, listener, callback)
                }

                TipDialog.ButtonType.NEGATIVE -> {
                    if (callback != null) {
                        callback.onDiscard()
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * 上传回调
     */
    interface UploadCallback {
        /** 上传成功 */
        fun onSuccess()

        /** 上传失败，需要重试 */
        fun onRetry(retryAction: Runnable)

        /** 用户放弃/取消 */
        fun onDiscard()
    }
}
