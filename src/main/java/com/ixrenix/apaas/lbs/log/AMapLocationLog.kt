/*
 * Turns one AMap location attempt into a flat, string-keyed property map for logging, following
 * the LocationLog contract. The fields set by the caller, such as type, key, duration and scene,
 * are always written. The location fields and the nested others map are added only when a result
 * object is given.
 */
package com.ixrenix.apaas.lbs.log

import android.text.TextUtils
import com.amap.api.location.AMapLocation

class AMapLocationLog(
    val version:String, //版本号
    val uuid:String, //设备id
    val locObj: AMapLocation?, //定位结果
    var type:String = "", // 定位类型
    var key:String = "", // 用户定位时传入的key
    var geoFrom:String = "",// regeocode来源
    var errorInfo:String = "",// 定位结果
    var useTime:Long = 0L,// 定位耗时
    var function:String = "" // 用户使用场景
): LocationLog {

    override fun toProperties(): Map<String, Any> {
        // Keeps at most the first five characters of the key: "abcdefgh" becomes "abcde", "abc"
        // stays "abc", and an empty key gives "".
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
        // These key names match the Baidu and Tencent logs, so each SDK's result lands under the
        // same names, and sdktype tells them apart.
        properties["sdktype"] = "amap"
        properties["type"] = type
        properties["duration"] = useTime
        properties["key"] = tempKey
        properties["reGeocodeFrom"] = geoFrom
        properties["useScene"] = function
        properties["version"] = version
        properties["deviceid"] = uuid
        properties["result"] = errorInfo
        // When locObj is null, the map holds only the nine caller fields above, with no time,
        // code, coordinates or others entry.
        locObj?.let {
            properties["time"] = it.time
            properties["code"] = it.errorCode
            properties["reason"] = it.errorInfo
            properties["latitude"] = it.latitude
            properties["longitude"] = it.longitude
            properties["address"] = it.address
            properties["locationtype"] = it.locationType
            properties["provider"] = it.provider ?: ""
            properties["altitude"] = it.altitude
            properties["accuracy"] = it.accuracy
            properties["speed"] = it.speed
            properties["bearing"] = it.bearing
            properties["adcode"] = it.adCode
            properties["coord"] = it.coordType
            properties["gpsrssi"] = it.gpsAccuracyStatus
            properties["citycode"] = it.cityCode
            properties["country"] = it.country
            properties["province"] = it.province
            properties["city"] = it.city
            properties["district"] = it.district
            properties["street"] = it.street
            properties["streetnum"] = it.streetNum

            // Every key of the SDK's JSON form is copied in first. The four trust and mock flags
            // are added after, so they overwrite any JSON keys with the same name.
            val others = mutableMapOf<String, Any?>()
            val jsonLocation = it.toJson(1)
            // If toJson returns null, this nested map stays empty but is still stored under
            // others.
            jsonLocation?.let { json ->
                for(key in json.keys()) {
                    others[key] = json[key]
                }
                others["trustedLevel"] = it.trustedLevel
                others["conScenario"] = it.conScenario
                others["isMock"] = it.isMock
                others["isFromMockProvider"] = it.isFromMockProvider
            }
            properties["others"] = others
        }

        return properties
    }

}
