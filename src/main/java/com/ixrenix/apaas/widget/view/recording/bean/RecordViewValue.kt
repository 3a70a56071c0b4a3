/*
 * Carries one recording's state for the recording view: its file name and location, date, length,
 * storage, and download or playback status.
 */
package com.ixrenix.apaas.widget.view.recording.bean

import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue
import java.io.Serializable

class RecordViewValue : Serializable {

    var currentTime = 0
    var fileName = ""
    var fileDir = ""
    var datetime = ""
    var localPath = ""

    // filePath = dir + / + fileName
    var filePath = ""

    var timeLength = ""
    var storage = ""
    var maxDuration = 15

    /**
     * New values start ready to play, not waiting for download.
     */
    var status = RecordViewStatus.WaitingPlay

    constructor()

    /**
     * Copies only the path, name, date and length; storage, fileDir and filePath stay empty.
     */
    constructor(videoValue: ShortVideoValue) {
        localPath = videoValue.localPath
        fileName = videoValue.fileName
        datetime = videoValue.datetime
        timeLength = videoValue.timeLength
    }
}
