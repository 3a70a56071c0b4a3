/*
 * Downloads rich-text attachments from OSS storage after asking for permission to write to
 * storage, and reports the result through a callback on the main thread. getStoreDir caches a
 * per-user Attachment directory, which checkExist uses to test for a file named by the
 * attachment's source. The download itself runs on a worker thread and writes under the attachment
 * path constant.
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
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFile
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloadCallback
import com.ixrenix.apaas.widget.view.richtexteditor.RichTextFileDownloader
import java.io.File

class FormRichTextDownloader: RichTextFileDownloader {

    override fun uploadRichTextFile(value: MutableList<RichTextFile>) {

    }

    override fun openFile(context: Context, value: RichTextFile) {
      return
    }

    private var _storeDir: String? = null
    /**
     * Name of the last directory level under package name and user ID.
     */
    private val ATTACHMENT = "Attachment"

    /**
     * 获取附件存储目录，不存在时创建
     */
    @Synchronized
    private fun getStoreDir(): String? {
        // Built once and cached; a failure to create the directory is only logged, and the path is
        // still returned.
        if (TextUtils.isEmpty(_storeDir)) {
            _storeDir = appExternalPath().appendPathComponets(
                ApplicationContext.getContext().packageName,
                UserInfo.getUserUniqueID(),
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

    override fun checkExist(value: RichTextFile): Boolean {
        val path = getStoreDir()?.appendPathComponet(value.source) ?: ""
        return File(path).exists()
    }

    override fun download(context: Activity, value: RichTextFile, callback: RichTextFileDownloadCallback) {
        // A fresh request code lets the permission result be matched to this call.
        val requestCode = PermissionRequestUtil.getRequestCode()
        // The download starts only when the permission is granted; on denial the callback gets
        // onFailed.
        PermissionRequestUtil.addRequestPermission(requestCode, Manifest.permission.WRITE_EXTERNAL_STORAGE) { granted, _ ->
            if (granted) {
                downloadAttachmentFromAli(context, value, callback)
            } else {
                callback.onFailed(translate("下载富文本附件失败"))
            }
            true
        }.ensurePermissionGranted(requestCode, context)
    }

    /**
     * 从阿里云OSS下载富文本附件
     */
    private fun downloadAttachmentFromAli(context: Context, value: RichTextFile, callback: RichTextFileDownloadCallback) {
        Dispatcher.threadIfNeed {
            try {

                // The local file is named by the attachment's source.
                val localPath = PathConstant.ATTACHMENT.appendPathComponet(value.source)
                OSSStorageService.downloadFile("", value.datetime, localPath)

                // The callback always runs on the main thread, whether the download succeeds or
                // fails.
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


}
