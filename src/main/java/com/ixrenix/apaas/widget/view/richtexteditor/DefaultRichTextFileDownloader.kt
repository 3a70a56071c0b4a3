/*
 * Does nothing for upload, download and open, and checkExist answers true for any file. download
 * never calls its callback, so neither onSuccess nor onFailed fires.
 */
package com.ixrenix.apaas.widget.view.richtexteditor

import android.app.Activity
import android.content.Context

class DefaultRichTextFileDownloader : RichTextFileDownloader {

    override fun uploadRichTextFile(value: MutableList<RichTextFile>) {

    }

    override fun checkExist(value: RichTextFile): Boolean {
        return true
    }

    override fun download(
        context: Activity,
        value: RichTextFile,
        callback: RichTextFileDownloadCallback
    ) {
    }

    override fun openFile(context: Context, value: RichTextFile) {

    }
}
