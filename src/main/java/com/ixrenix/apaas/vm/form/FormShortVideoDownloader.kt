/*
 * Fetches a short video from object storage once write-storage permission is granted, then reports
 * the result through a callback posted with Dispatcher.main. The download is handed to
 * Dispatcher.threadIfNeed, and any exception becomes a translated onFailed message. checkExist
 * looks for the video's file name in a per-user "Video" directory. That directory path is built
 * and created on first use, then cached in this instance.
 */
package com.ixrenix.apaas.vm.form

import android.Manifest
import android.app.Activity
import android.text.TextUtils
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloadCallback
import com.ixrenix.apaas.widget.view.shortvideo.downloader.ShortVideoDownloader
import java.io.File

class FormShortVideoDownloader: ShortVideoDownloader {

    /**
     * Cached per-user video directory path for this instance; it is null or empty until
     * getStoreDir builds it.
     */
    private var _storeDir:String? = null

    override fun checkExist(videoValue: ShortVideoValue): Boolean {
        val path = getStoreDir()
        // When no directory path is available, the lookup falls back to an empty string instead of
        // failing.
        val file = path?.let { appendPathComponet(it, videoValue.fileName) } ?: ""
        return File(file).exists()
    }

    override fun downVideoFile(
        activity: Activity,
        videoValue: ShortVideoValue,
        callback: ShortVideoDownloadCallback
    ) {
        val code = PermissionRequestUtil.requestCode
        // The lambda gets the grant result, and the download starts only when permission is
        // granted; on denial nothing is reported to the callback.
        PermissionRequestUtil.addRequestPermission(code, Manifest.permission.WRITE_EXTERNAL_STORAGE) { boolean, _ ->
            if (boolean) {
                downloadShortVideoFromAli(videoValue, callback)
            }
            true
        }.ensurePermissionGranted(code, activity)

    }


    /**
     * Builds the path as external path, package name, user unique ID and "Video", then creates the
     * directory. Synchronized so concurrent first calls don't build it twice. A creation error is
     * only logged, and the path is still returned.
     */
    @Synchronized
    private fun getStoreDir(): String? {
        // isEmpty covers both null and an empty string, so either one triggers a rebuild.
        if (TextUtils.isEmpty(this._storeDir)) {
            this._storeDir =
                appendPathComponets(appExternalPath(), ApplicationContext.context.packageName, UserInfo.getUserUniqueID(),
                    "Video")
            try {
                FileUtil.createDirIfNeed(_storeDir)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return this._storeDir
    }



    private fun downloadShortVideoFromAli(fileInfo: ShortVideoValue, callback: ShortVideoDownloadCallback) {
        Dispatcher.threadIfNeed {
            try {
                // The file is saved under PathConstant.VIDEOPATH, named by the video's file name.
                val localPath = appendPathComponet(PathConstant.VIDEOPATH, fileInfo.fileName)
                // Any exception from the download or path building falls through to the catch,
                // which reports onFailed.
                OSSStorageService.downloadFile(fileInfo.storage, fileInfo.datetime, localPath)
                Dispatcher.main {
                    callback.onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    callback.onFailed(translate("短视频下载失败"))
                }
            }
        }
    }
}
