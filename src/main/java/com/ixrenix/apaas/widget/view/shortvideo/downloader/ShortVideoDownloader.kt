/*
 * Defines how a short video is looked up and fetched: a synchronous existence check, and a
 * download that needs an Activity and answers through a ShortVideoDownloadCallback.
 */
package com.ixrenix.apaas.widget.view.shortvideo.downloader

import android.app.Activity
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue

interface ShortVideoDownloader {
    fun checkExist(videoValue: ShortVideoValue): Boolean

    fun downVideoFile(activity: Activity, videoValue: ShortVideoValue, callback: ShortVideoDownloadCallback)
}
