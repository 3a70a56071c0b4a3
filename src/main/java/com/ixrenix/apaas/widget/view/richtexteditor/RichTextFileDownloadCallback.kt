/*
 * Reports how a rich-text file download ended, with a message on failure.
 */
package com.ixrenix.apaas.widget.view.richtexteditor

interface RichTextFileDownloadCallback {
    fun onSuccess()
    fun onFailed(msg: String)
}
