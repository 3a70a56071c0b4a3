/*
 * Empties the app's Attachment folder by listing its direct entries and deleting each one through
 * FileUtil. clear catches any exception and only prints it, so the deleting stops partway with no
 * error passed to the caller.
 */
package com.ixrenix.apaas.engine

import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.apaas.utils.PathConstant
import java.io.File

object AttachmentCache {

    fun clear() {
        try {
            val file = File(PathConstant.AppPath + "/" + PathConstant.Root + "/Attachment")
            val files = getDeleteAttachmentFiles(file)
            deleteFiles(files)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Returns an empty list when the folder is missing or cannot be listed. Only direct children
     * are collected, so each subfolder goes to FileUtil whole.
     */
    private fun getDeleteAttachmentFiles(dir: File): List<File> {
        val filesList = mutableListOf<File>()
        if (dir.exists()) {
            val list = dir.list()
            if (list != null) {
                val itemsLength = list.size
                if (itemsLength != 0) {
                    val count = itemsLength
                    for (index in 0 until count) {
                        val item = list[index]
                        val itemFile = File(dir, item)
                        filesList.add(itemFile)
                    }
                }
            }
        }
        return filesList
    }

    private fun deleteFiles(files: List<File>?) {
        if (files != null && files.isNotEmpty()) {
            for (file in files) {
                FileUtil.deleteFile(file.absolutePath)
            }
        }
    }

}
