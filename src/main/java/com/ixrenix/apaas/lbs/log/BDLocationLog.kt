/*
 * Turns one Baidu location result into the same flat property map used by the other SDK logs.
 * Every key is always written, and null strings from the SDK become "". The private real* fields
 * are instance state that toProperties fills only when a mock strategy is active. They are then
 * copied into the nested others map.
 */
package com.ixrenix.apaas.lbs.log

import android.text.TextUtils
import com.baidu.location.BDLocation

class BDLocationLog(
    val version: String, //版本号
    val location: BDLocation, //定位结果 baidu
    var type: String = "", // 定位类型
    var key: String = "", // 百度定位时传入的key
    var reGeocodeFrom: String = "", //regeocode来源
    var extraProperty: String? = "", //百度定位结果
    var lbsTime: Long = 0L // 定位耗时
): LocationLog {

    /**
     * Offset to the real location. This field and the real* fields below start at zero or empty.
     * Only toProperties writes them, so a call without an active mock strategy reports the
     * defaults, or the values left by an earlier call on the same instance.
     */
    private var disToRealLocation:Double = 0.0
    // 真实定位类型
    private var realLocType:Int = 0
    // 真实定位时间
    private var realTime:String = ""
    // 真实定位纬度
    private var realLatitude:Double = 0.0
    // 真实定位经度
    private var realLongitude:Double = 0.0

    /**
     * Coordinate type of the real location, or empty when the SDK gives none.
     */
    private var realLocCoorType:String = ""

    override fun toProperties(): Map<String, Any> {
        // Same five-character cut as the other logs: "abcdefgh" becomes "abcde" and an empty key
        // gives "".
        val tempKey = if(!TextUtils.isEmpty(key)) {
            if(key.length>5) {
                key.substring(0,5)
            } else {
                key
            }
        } else {
            ""
        }

        val properties = mutableMapOf<String, Any>()
        val reallLocation = location.reallLocation
        // The real-location values are copied only when mockGnssStrategy is above zero and a real
        // location exists. A strategy of 0, or a null real location, leaves the fields unchanged.
        if(location.mockGnssStrategy > 0 && reallLocation != null) {
            // 偏移量
            disToRealLocation = location.disToRealLocation
            // 真实定位类型
            realLocType = reallLocation.locType
            // 真实定位时间
            realTime = reallLocation.time ?: ""
            // 真实定位纬度
            realLatitude = reallLocation.latitude
            // 真实定位经度
            realLongitude = reallLocation.longitude
            realLocCoorType = reallLocation.coorType ?: ""
        }

        properties["sdktype"] = "baidu"
        properties["type"] = type
        properties["duration"] = lbsTime
        properties["key"] = tempKey
        properties["reGeocodeFrom"] = reGeocodeFrom
        properties["version"] = version
        // For this SDK, deviceid and reason are always empty, and the status code comes from
        // locType.
        properties["deviceid"] = ""
        properties["result"] = extraProperty ?: ""
        properties["time"] = location.time ?: ""
        properties["code"] = location.locType
        properties["reason"] = ""
        properties["latitude"] = location.latitude
        properties["longitude"] = location.longitude
        properties["address"] = location.address.address ?: ""
        properties["locationtype"] = location.locTypeDescription ?: ""
        properties["provider"] = location.gnssProvider ?: ""
        properties["altitude"] = location.altitude
        properties["accuracy"] = location.radius
        properties["speed"] = location.speed
        properties["bearing"] = location.direction
        properties["adcode"] = location.adCode ?: ""
        properties["coord"] = location.coorType ?: ""
        properties["gpsrssi"] = location.gpsAccuracyStatus
        properties["citycode"] = location.cityCode ?: ""
        properties["country"] = location.country ?: ""
        properties["province"] = location.province ?: ""
        properties["city"] = location.city ?: ""
        properties["district"] = location.district ?: ""
        properties["street"] = location.street ?: ""
        properties["streetnum"] = location.streetNumber ?: ""

        // Unlike the AMap log, others is always present here, holding the mock values and the
        // real-location fields set above.
        val others = mutableMapOf<String, Any>()
        others["mockProbability"] = location.mockGnssProbability
        others["mockGnssStrategy"] = location.mockGnssStrategy
        others["disToRealLocation"] = disToRealLocation
        others["realLogType"] = realLocType
        others["realTime"] = realTime
        others["realLatitude"] = realLatitude
        others["realLongitude"] = realLongitude
        others["realLocCoorType"] = realLocCoorType
        properties["others"] = others

        return properties
    }

}
