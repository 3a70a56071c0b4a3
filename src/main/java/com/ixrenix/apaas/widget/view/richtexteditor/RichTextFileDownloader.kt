/*
 * Hosts implement this to upload, check, download and open files attached to rich text.
 */
package com.ixrenix.apaas.widget.view.richtexteditor

import android.app.Activity
import android.content.Context

/**
 * 富文本下载文件能力
 */
interface RichTextFileDownloader {
    fun uploadRichTextFile(value: MutableList<RichTextFile>)

    fun checkExist(value: RichTextFile): Boolean

    /**
     * The result comes back through the callback, not as a return value.
     */
    fun download(context: Activity, value: RichTextFile, callback: RichTextFileDownloadCallback)

    fun openFile(context: Context, value: RichTextFile)
}
