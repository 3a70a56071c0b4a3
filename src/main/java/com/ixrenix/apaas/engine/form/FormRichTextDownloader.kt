/*
 * Downloads rich-text editor attachments from OSS storage into PathConstant.ATTACHMENT. download
 * first asks for write-external-storage permission. Only a grant runs downloadAttachmentFromAli,
 * which downloads off the main thread and reports success or a translated failure on the main
 * thread. checkExist instead resolves the file under a per-user directory: external storage, then
 * package name, then user id, then Attachment. getStoreDir builds that directory once and caches
 * it in _storeDir. Both lookups use isWithinDir to refuse a source name that resolves outside its
 * directory.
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
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFile
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloadCallback
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloader
import java.io.File

class FormRichTextDownloader : RichTextFileDownloader {

    /**
     * Synchronized so that concurrent first calls build and create the directory only once, and
     * later calls just return the cached _storeDir. A createDirIfNeed failure is only printed, so
     * the path is still cached and returned even if no directory was made.
     */
    @Synchronized
    private fun getStoreDir(): String? {
        if (TextUtils.isEmpty(_storeDir)) {
            val storePath = Environment.getExternalStorageDirectory().path
            val packageName = ApplicationContext.context.packageName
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

    override fun checkExist(value: RichTextFile): Boolean {
        val storeDir = getStoreDir()
        // If storeDir is null, the path is left empty and the containment check below is skipped.
        val filePath = storeDir?.let { it.appendPathComponet(value.source) } ?: ""
        // A source such as "../x" canonicalises outside storeDir, so the method answers false
        // instead of testing a file elsewhere.
        if (storeDir != null && !isWithinDir(storeDir, filePath)) return false
        return File(filePath).exists()
    }

    override fun download(
        context: Activity,
        value: RichTextFile,
        callback: RichTextFileDownloadCallback
    ) {
        val requestCode = PermissionRequestUtil.getRequestCode()
        // The listener is registered under a fresh requestCode before ensurePermissionGranted
        // starts the check, and it returns true after handling either outcome.
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted, _ ->
            if (granted) downloadAttachmentFromAli(context, value, callback)
            else callback.onFailed(translate("下载富文本附件失败"))
            true
        }.ensurePermissionGranted(requestCode, context)
    }

    private fun downloadAttachmentFromAli(
        context: Context,
        value: RichTextFile,
        callback: RichTextFileDownloadCallback
    ) {
        // The blocking OSS download runs inside threadIfNeed, and both outcomes are posted through
        // Dispatcher.main, so the callback always runs there.
        Dispatcher.threadIfNeed {
            try {
                val filePath = PathConstant.ATTACHMENT.appendPathComponet(value.source)
                // Throwing here sends a traversal name like "a/../../b" into the catch block, so
                // nothing is downloaded and the caller gets the normal failure callback.
                if (!isWithinDir(PathConstant.ATTACHMENT, filePath)) {
                    throw IllegalArgumentException("Invalid attachment name: ${value.source}")
                }
                OSSStorageService.downloadFile("", value.datetime, filePath)
                Dispatcher.main {
                    callback.onSuccess()
                }
            } catch (e: Exception) {
                e.printStackTrace()
                Dispatcher.main {
                    callback.onFailed(translate("下载富文本附件失败"))
                }
            }
        }
    }

    override fun openFile(context: Context, value: RichTextFile) {
    }

    override fun uploadRichTextFile(value: List<RichTextFile>) {
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator keeps
     * "/d/Attachment2/f" from matching base "/d/Attachment", and it also makes the directory
     * itself fail the check.
     */
    private fun isWithinDir(dir: String, path: String): Boolean {
        val base = File(dir).canonicalPath
        val prefix = if (base.endsWith(File.separator)) base else base + File.separator
        return File(path).canonicalPath.startsWith(prefix)
    }

    private var _storeDir: String? = null
    private val ATTACHMENT = "Attachment"
}
