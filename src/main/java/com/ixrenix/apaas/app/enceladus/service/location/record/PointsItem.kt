package com.ixrenix.apaas.app.enceladus.service.location.record

import com.google.gson.annotations.SerializedName

/**
 * Lbs上送包
 */
data class PointsItem(

    @field:SerializedName("reason")
    var reason: String? = null, //上送触发原因

    @field:SerializedName("altitude")
    var altitude: String? = null,

    @field:SerializedName("address")
    var address: String? = null,

    @field:SerializedName("lng")
    var lng: String? = null,

    @field:SerializedName("bearing")
    var bearing: String? = null,

    @field:SerializedName("accuracy")
    var accuracy: String? = null,

    @field:SerializedName("battery")
    var battery: String? = null, //电量

    @field:SerializedName("type")
    var type: String? = null,

    @field:SerializedName("speed")
    var speed: String? = null,

    @field:SerializedName("lbstype")
    var lbstype: String? = null,    // 定位方式

    @field:SerializedName("collecttime")
    var collecttime: String? = null,

    @field:SerializedName("event")
    var event: String? = null,

    @field:SerializedName("deviceinfo")
    var deviceinfo: String? = null,

    @field:SerializedName("lat")
    var lat: String? = null
)
