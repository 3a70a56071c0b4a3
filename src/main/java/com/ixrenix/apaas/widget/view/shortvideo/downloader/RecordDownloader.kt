/*
 * Defines how record-view files are checked, fetched and watched per RecordViewValue. It has two
 * synchronous boolean checks, a downVideoFile that needs an Activity and answers through a
 * RecordDownloadCallback, and a call that registers a RecordDownloadListenning for one record.
 */
package com.ixrenix.apaas.widget.view.shortvideo.downloader

import android.app.Activity
import com.ixrenix.apaas.widget.view.recording.bean.RecordViewValue
import com.ixrenix.apaas.widget.view.recording.downloader.RecordDownloadListenning

interface RecordDownloader {
    fun checkExist(recordViewValue: RecordViewValue): Boolean
    fun checkDownloadFile(recordViewValue: RecordViewValue): Boolean

    fun downVideoFile(activity: Activity, recordViewValue: RecordViewValue, callback: RecordDownloadCallback)
    fun addDownloadFileListenning(recordViewValue: RecordViewValue, recordDownloadListenning: RecordDownloadListenning)
}
