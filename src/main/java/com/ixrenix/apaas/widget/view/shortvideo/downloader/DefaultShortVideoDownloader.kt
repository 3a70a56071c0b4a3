/*
 * Implements ShortVideoDownloader with fixed results: checkExist answers true for every
 * ShortVideoValue, and downVideoFile returns at once without calling the callback.
 */
package com.ixrenix.apaas.widget.view.shortvideo.downloader

import android.app.Activity
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue

class DefaultShortVideoDownloader : ShortVideoDownloader {

    override fun checkExist(videoValue: ShortVideoValue): Boolean {
        return true
    }

    override fun downVideoFile(activity: Activity, videoValue: ShortVideoValue, callback: ShortVideoDownloadCallback) {

    }

}
