/*
 * Carries one short video's file, time, location and duration limit between screens. Being
 * Serializable lets play() pass it as an Intent extra, and as a grid item it returns itself as its
 * value.
 */
package com.ixrenix.apaas.widget.view.shortvideo.bean

import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.widget.view.shortvideo.adapter.ShortVideoGridAdapter

import java.io.Serializable

class ShortVideoValue: Serializable, ShortVideoGridAdapter.GridItemValue{
    var latitude = ""
    var longitude = ""
    var address = ""
    var fileName = ""
    var fileDir = ""
    var datetime = ""
    var localPath = ""
    var timeLength = ""
    var storage = ""
    var maxDuration = 15
    var overtime = false

    override val value: ShortVideoValue
        get() = this

    constructor()

    /**
     * Copies the video fields from videoValue but takes latitude, longitude and address from
     * locationValue, storing a null address as an empty string; fileDir and storage are not copied
     * and stay empty.
     */
    constructor(videoValue: ShortVideoValue, locationValue: LocationValue) {
        localPath = videoValue.localPath
        fileName = videoValue.fileName
        datetime = videoValue.datetime
        timeLength = videoValue.timeLength
        latitude = locationValue.latitude.toString()
        longitude = locationValue.longitude.toString()
        address = locationValue.address ?: ""
        maxDuration = videoValue.maxDuration
        overtime = videoValue.overtime
    }
}
