/*
 * Receives the outcome of a ShortVideoDownloader download: success with no data, or failure with a
 * message.
 */
package com.ixrenix.apaas.widget.view.shortvideo.downloader

interface ShortVideoDownloadCallback {
    fun onSuccess()
    fun onFailed(msg: String)
}
