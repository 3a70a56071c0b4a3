/*
 * Downloads web-view files from OSS storage into PathConstant.ATTACHMENT and answers existence
 * checks against that same directory. downLoad asks for write-external-storage permission under a
 * new request code, and only a grant starts downloadAttachmentFromAli. That method downloads off
 * the main thread and reports onSuccess or a translated failure through Dispatcher.main. Every
 * source name is joined onto the directory and, per isWithinDir, must canonically stay inside it.
 * Otherwise the existence check answers false and a download fails through the callback.
 */
package com.ixrenix.apaas.engine.form

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Environment
import android.text.TextUtils
import com.ixrenix.apaas.base.component.view.PathConstant
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PermissionRequestUtil
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFile
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownManagerCallBack
import com.ixrenix.apaas.widget.view.webviewloader.WebViewFileDownloader
import java.io.File

class FormWebViewFileDownloader : WebViewFileDownloader {

    @Synchronized
    private fun getStoreDir(): String? {
        if (TextUtils.isEmpty(_storeDir)) {
            val storePath: String = Environment.getExternalStorageDirectory().path
            val packageName: String = ApplicationContext.context.packageName
            val paths = arrayOf(packageName, UserInfo.userUniqueID, ATTACHMENT)

            _storeDir = storePath.appendPathComponets(*paths)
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
        val storeDir: String? = PathConstant.ATTACHMENT
        // storeDir is nullable only by its declared type, and filePath is null only when storeDir
        // is null.
        val filePath = storeDir?.let { it.appendPathComponet(file.source) }
        // A source like "../other" that resolves outside the attachment directory answers false
        // rather than probing a file elsewhere.
        if (storeDir != null && filePath != null && !isWithinDir(storeDir, filePath)) return false
        return File(filePath).exists()
    }

    override fun downLoad(
        context: Activity,
        file: WebViewFile,
        callBack: WebViewFileDownManagerCallBack
    ) {
        // Each call takes a new request code so that the permission result reaches this call's
        // listener. The listener returns true after handling either outcome.
        val requestCode = PermissionRequestUtil.getRequestCode()
        PermissionRequestUtil.addRequestPermission(
            requestCode,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ) { granted, _ ->
            if (granted) downloadAttachmentFromAli(context, file, callBack)
            else callBack.onFailed(translate("下载WebView file失败"))
            true
        }.ensurePermissionGranted(requestCode, context)
    }

    private fun downloadAttachmentFromAli(
        context: Context,
        file: WebViewFile,
        callback: WebViewFileDownManagerCallBack) {
        // The blocking download runs inside threadIfNeed, and both the success and the failure
        // callback are posted back through Dispatcher.main.
        Dispatcher.threadIfNeed {
            try {
                val filePath = PathConstant.ATTACHMENT.appendPathComponet(file.source)
                // An escaping name such as "x/../../y" throws here, so the catch block reports
                // failure and downloadFile is never reached.
                if (!isWithinDir(PathConstant.ATTACHMENT, filePath)) {
                    throw IllegalArgumentException("Invalid attachment name: ${file.source}")
                }
                OSSStorageService.downloadFile("", file.datetime, filePath)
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

    override fun openFile(context: Context, file: WebViewFile) {
    }

    override fun uploadWebViewFile(file: List<WebViewFile>) {
    }

    /**
     * Compares canonical paths after resolving ".." and links. With base "/a/b", "/a/b/f" passes
     * while "/a/bc/f" and "/a/b" itself fail, because the prefix ends in a separator.
     */
    private fun isWithinDir(dir: String, path: String): Boolean {
        val base = File(dir).canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return File(path).canonicalPath.startsWith(prefix)
    }

    private var _storeDir: String? = null

    companion object {
        private const val ATTACHMENT = "Attachment"
    }
}
