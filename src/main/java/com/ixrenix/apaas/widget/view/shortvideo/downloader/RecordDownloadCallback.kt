/*
 * Receives the outcome of a RecordDownloader download: success with no data, or failure with a
 * message.
 */
package com.ixrenix.apaas.widget.view.shortvideo.downloader

interface RecordDownloadCallback {
    fun onSuccess()
    fun onFailed(msg: String)
}
