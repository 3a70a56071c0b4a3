/*
 * Lists the download and playback states of a recording, each with an integer code.
 */
package com.ixrenix.apaas.widget.view.recording.bean

enum class RecordViewStatus constructor(val rawValue: Int) {
    WaitingDownload(0),
    Downloading(1),
    WaitingPlay(2),
    Playing(3),
    Pause(4)
}
