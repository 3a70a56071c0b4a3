/*
 * Defines the callback that reports whether a recording download succeeded or failed.
 */
package com.ixrenix.apaas.widget.view.recording.downloader

interface RecordDownloadListenning {
    fun downLoadSuccess()
    fun downLoadFail()
}
