/*
 * Downloads an attachment for an H5 page if it is not already stored, renames the stored file to
 * the attachment's filename, reports the outcome and opens the file. Files live in a per-user
 * folder built from the app's external path, package name and user ID. Renaming happens only when
 * both the current path and the new path resolve inside that folder. Results go back as a map
 * whose "status" is "1" or "0".
 */
package com.ixrenix.smart.widget.spu.utils

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.widget.Toast

import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.appendPathComponet
import com.ixrenix.apaas.utils.appendPathComponets
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.QuaroraWidgetModelManager
import com.ixrenix.apaas.widget.view.attachment.AttachmentDownloadCallback
import com.ixrenix.apaas.widget.view.attachment.AttachmentValue
import com.ixrenix.apaas.widget.view.attachment.AttchmentDownloader

import java.io.File

/**
 * 功能描述：H5打开文件及下载附件
 */

object OpenH5FileAndDownloadUtils {
    val downloader: AttchmentDownloader=QuaroraWidgetModelManager.attchmentDownloader

    /**
     * 下载并打开附件
     */
    fun downloadFile(
        value: AttachmentValue,
        context: Context?,
        complete: H5DownloadCallBack
    ) {
        // If the file already exists, the result is reported before the rename; after a download,
        // the rename comes first. In both cases the file is opened last.
        if (!downloader.checkExist(value)) {
            downloader.download(context as Activity?, value, object : AttachmentDownloadCallback {
                override fun onSuccess() {
                    reNameDownloadFile(value)
                    val result: MutableMap<String, String> = mutableMapOf()
                    result["status"] = "1"
                    complete.successCallBack(result)
                    downloader.openFile(context, value)
                }

                // Failure still goes through successCallBack, with status "0", and then a toast is
                // shown.
                override fun onFailed(msg: String) {
                    val result = mutableMapOf<String, String>()
                    result["status"] = "0"
                    complete.successCallBack(result)
                    Toast.makeText(context, "下载附件失败".translate(), Toast.LENGTH_SHORT).show()
                }

            })
        } else {
            val result = mutableMapOf<String, String>()
            result["status"] = "1"
            complete.successCallBack(result)
            reNameDownloadFile(value)
            downloader.openFile(context, value)
        }
    }
    //将下载的文件重命名为附件的文件名
    fun reNameDownloadFile(value: AttachmentValue) {
        val storeDir = getStoreDir()
        // Example: store dir "/s/Attachment" and url "d/f.tmp" give "/s/Attachment/d/f.tmp"; with
        // filename "r.pdf" the new path is "/s/Attachment/d/r.pdf".
        val filePath = appendPathComponet(storeDir!!,value.url);
        val file = File(filePath)
        val baseDir = File(storeDir)

        if (file.exists() && isInsideDir(baseDir, file)) {
            val subindex = filePath.lastIndexOf("/")
            val oldPath = filePath.substring(0, subindex + 1)
            val newPath =oldPath+ value.filename
            val newFile = File(newPath)
            if (isInsideDir(baseDir, newFile)) {
                // If the rename fails, the file keeps its url name; once renamed, it is opened
                // from its new path.
                if (file.renameTo(newFile)) value.localPath = newPath
            }
        }
    }

    private fun isInsideDir(baseDir: File, target: File): Boolean {
        return try {
            val basePath = baseDir.canonicalPath
            val targetPath = target.canonicalPath
            // Canonical paths resolve ".." and links. The added separator stops a sibling such as
            // "/s/Attachment2" from passing as inside "/s/Attachment". Any error counts as
            // outside, so the rename is skipped.
            targetPath.startsWith(basePath + File.separator)
        } catch (e: Exception) {
            false
        }
    }
    private var _storeDir: String? = null

    //以应用包名和用户ID为目录
    @Synchronized
    private fun getStoreDir(): String? {
        // The path is rebuilt on each call, so a change of user gives a new folder.
        val dir = appendPathComponets(appExternalPath(),ApplicationContext.getContext().getPackageName(), UserInfo.getUserUniqueID(), "Attachment")
        // The directory is created only when the computed path differs from the cached one. If
        // creation fails, the path is still returned.
        if (TextUtils.isEmpty(_storeDir) || _storeDir != dir) {
            _storeDir = dir
            try {

                FileUtil.createDirIfNeed(_storeDir!!)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return _storeDir
    }


    /**
     * Called for both outcomes; the argument is the map holding "status".
     */
    interface H5DownloadCallBack {
        fun successCallBack(result: Any)
    }
}
