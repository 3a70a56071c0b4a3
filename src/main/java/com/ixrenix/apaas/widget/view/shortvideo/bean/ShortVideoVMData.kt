/*
 * Holds the JSON form of a short video and converts it to and from ShortVideoValue and a flat
 * string map. The JsonObject constructor reads the lowercase key maxduration, the same key toMap
 * writes. For a missing key it stores an empty string, which replaces the field's default. There
 * are two date fields: both toVideoValue and toMap use datetime when it is not blank and fall back
 * to dateTime otherwise.
 */
package com.ixrenix.apaas.widget.view.shortvideo.bean

import android.text.TextUtils

import com.google.gson.JsonObject
import com.google.gson.annotations.Expose
import com.ixrenix.apaas.base.component.util.JsonUtil

/**
 * APaaS短视频Json数据类
 */
class ShortVideoVMData {
    /**
     * 短视频文件名
     */
    @Expose
    var source = ""

    /**
     * 短视频拍摄时间
     */
    @Expose
    var datetime = ""

    /**
     * 短视频拍摄时间
     */
    @Expose
    var dateTime = ""

    /**
     * 拍摄纬度
     */
    @Expose
    var latitude = ""

    /**
     * 拍摄经度
     */
    @Expose
    var longitude = ""

    /**
     * 拍摄地址
     */
    @Expose
    var address = ""

    /**
     * 短视频时长
     */
    @Expose
    var maxDuration = "15"

    /**
     * 视频存储目录
     */
    @Expose
    var storage = "storage"

    /**
     * 拍摄是否超时
     */
    @Expose
    var overtime = false

    constructor()

    constructor(jsonObject: JsonObject) {
        source = JsonUtil.getJsonStr(jsonObject, "source") ?: ""
        datetime = JsonUtil.getJsonStr(jsonObject, "datetime") ?: ""
        dateTime = JsonUtil.getJsonStr(jsonObject, "dateTime") ?: ""
        latitude = JsonUtil.getJsonStr(jsonObject, "latitude") ?: ""
        longitude = JsonUtil.getJsonStr(jsonObject, "longitude") ?: ""
        storage = JsonUtil.getJsonStr(jsonObject, "storage") ?: ""
        maxDuration = JsonUtil.getJsonStr(jsonObject, "maxduration") ?: ""
        // Elvis binds tighter than ==, so this reads as (value ?: "") == "true"; only the exact
        // string true sets overtime, and a missing key gives false.
        overtime = JsonUtil.getJsonStr(jsonObject, "overtime") ?: "" == "true"
    }

    /**
     * dateTime stays empty here, so datetime alone carries the time when this object is built from
     * a ShortVideoValue.
     */
    constructor(videoValue: ShortVideoValue) {
        source = videoValue.fileName
        datetime = videoValue.datetime
        latitude = videoValue.latitude
        longitude = videoValue.longitude
        address = videoValue.address
        storage = videoValue.storage
        maxDuration = videoValue.maxDuration.toString()
        overtime = videoValue.overtime
    }

    fun toVideoValue(): ShortVideoValue{
        val videoValue = ShortVideoValue()
        videoValue.fileName = source
        videoValue.datetime = if (datetime.isNotBlank()) datetime else dateTime
        videoValue.latitude = latitude
        videoValue.longitude = longitude
        videoValue.address = address
        videoValue.storage = storage
        videoValue.overtime = overtime
        // An empty maxDuration, for example after reading JSON without maxduration, leaves
        // ShortVideoValue's default of 15; a non-numeric string makes toInt throw
        // NumberFormatException.
        if (!TextUtils.isEmpty(maxDuration)) {
            videoValue.maxDuration = maxDuration.toInt()
        }
        return videoValue
    }

    /**
     * Latitude, longitude and address are not written to the map, and overtime is stored as the
     * string "true" or "false".
     */
    fun toMap(): Map<String, String> {
        val map = HashMap<String, String>()
        map["source"] = source
        map["datetime"] = if (datetime.isNotBlank()) datetime else dateTime
        map["storage"] = storage
        map["maxduration"] = maxDuration
        map["overtime"] = overtime.toString()
        return map
    }
}
