/*
 * Downloads web-view attachments from object storage into PathConstant.ATTACHMENT once
 * write-storage permission is granted, and reports success or failure through callbacks posted
 * with Dispatcher.main. checkExist looks in that same folder by the file's source name. A per-user
 * "Attachment" directory path is cached in the companion object, so every instance shares it.
 * clearStoreDir empties the cache so that the next getStoreDir call rebuilds it. Upload and open
 * do nothing.
 */
package com.ixrenix.apaas.vm.form

import android.Manifest
import android.app.Activity
import android.content.Context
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
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFile
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownManagerCallBack
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownloader
import java.io.File

class FormWebViewFileDownloader: WebViewFileDownloader {

    /**
     * Builds the path as external path, package name, user unique ID and "Attachment", creates the
     * directory, and caches the path in the shared companion field. A creation error is only
     * logged, and the path is still returned.
     */
    @Synchronized
    private fun getStoreDir(): String? {
        // isEmpty treats the empty string set by clearStoreDir the same as null, so a cleared
        // cache is rebuilt with the current user ID.
        if (TextUtils.isEmpty(_storeDir)) {
            _storeDir =
                appendPathComponets(
                    appExternalPath(), ApplicationContext.context.packageName, UserInfo.getUserUniqueID(),
                    ATTACHMENT
                )
            try {
                FileUtil.createDirIfNeed(_storeDir)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return _storeDir
    }


    override fun checkExist(file: WebViewFile): Boolean {
        // Looks where downloadAttachmentFromAli saves and the web viewer reads.
        val path: String? = PathConstant.ATTACHMENT
        // The local val shadows the parameter. It joins the attachment folder with the file's
        // source name.
        val file = path?.let { appendPathComponet(it, file.source) }
        return File(file).exists()
    }

    override fun downLoad(
        context: Activity,
        file: WebViewFile,
        callBack: WebViewFileDownManagerCallBack
    ) {
        val code = PermissionRequestUtil.requestCode
        // The download starts only after write-storage permission is granted; on denial the
        // callback gets onFailed.
        PermissionRequestUtil.addRequestPermission(code, Manifest.permission.WRITE_EXTERNAL_STORAGE) { boolean, _ ->
            if (boolean) {
                downloadAttachmentFromAli(context,file, callBack)
            } else {
                callBack.onFailed(translate("下载WebView file失败"))
            }
            true
        }.ensurePermissionGranted(code, context)

    }

    /**
     * Intentionally does nothing; uploads are not handled here.
     */
    override fun uploadWebViewFile(file: List<WebViewFile>) {
    }


    private fun downloadAttachmentFromAli(context: Context, fileInfo: WebViewFile, callback: WebViewFileDownManagerCallBack) {
        Dispatcher.threadIfNeed {
            try {
                val localPath = appendPathComponet(PathConstant.ATTACHMENT, fileInfo.source)
                // The remote object is identified by datetime, while the local file is named by
                // source.
                OSSStorageService.downloadFile("", fileInfo.datetime, localPath)
                Dispatcher.main {
                    callback.onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    callback.onFailed(translate("下载WebView file失败"))
                }
            }
        }
    }

    /**
     * Does nothing; opening is left to the caller.
     */
    override fun openFile(context: Context, file: WebViewFile) {
    }

    companion object {
        private const val ATTACHMENT = "Attachment"
        /**
         * Shared by all instances, publicly writable, and null until getStoreDir first runs.
         */
        var _storeDir: String? = null

        @JvmStatic
        fun clearStoreDir() {
            // Resetting to an empty string rather than null still fails getStoreDir's isEmpty
            // check, so the next call rebuilds the path.
            _storeDir = ""
        }
    }
}
