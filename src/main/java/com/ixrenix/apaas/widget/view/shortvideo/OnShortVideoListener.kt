/*
 * Receives a newly taken video and answers with a Boolean, and separately receives a video
 * together with its location.
 */
package com.ixrenix.apaas.widget.view.shortvideo

import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.widget.view.shortvideo.bean.ShortVideoValue

interface OnShortVideoListener {
    fun onVideoTaken(videoValue: ShortVideoValue): Boolean

    /**
     * @param videoValue 视频内容
     * @param locationValue 定位内容
     */
    fun onShortVideo(videoValue: ShortVideoValue, locationValue: LocationValue)
}
