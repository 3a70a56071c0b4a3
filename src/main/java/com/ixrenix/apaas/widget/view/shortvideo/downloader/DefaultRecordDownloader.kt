/*
 * Implements RecordDownloader with fixed results. checkExist and checkDownloadFile answer true for
 * every RecordViewValue. downVideoFile returns at once without using the activity or calling the
 * callback.
 */
package com.ixrenix.apaas.widget.view.shortvideo.downloader

import android.app.Activity
import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue
import com.ixrenix.apaas.widget.view.recording.downloader.RecordDownloadListenning

class DefaultRecordDownloader : RecordDownloader {



    override fun checkExist(videoValue: RecordViewValue): Boolean {
        return true
    }

    override fun downVideoFile(activity: Activity, videoValue: RecordViewValue, callback: RecordDownloadCallback) {
    }

    override fun addDownloadFileListenning(recordViewValue: RecordViewValue, recordDownloadListenning: RecordDownloadListenning) {
        TODO("Not yet implemented")
    }

    override fun checkDownloadFile(recordViewValue: RecordViewValue): Boolean {
        return true
    }
}
