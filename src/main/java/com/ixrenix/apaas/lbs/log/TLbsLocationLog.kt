/*
 * Turns one Tencent location attempt, or a failed one, into the same flat property map as the
 * other SDK logs. The code, reason and result are always written, and reGeocodeFrom is fixed to
 * "tencent". The location fields and the nested others map are added only when a location object
 * exists. Nulls are replaced with "" or 0.0.
 */
package com.ixrenix.apaas.lbs.log

import android.text.TextUtils
import com.tencent.map.geolocation.TencentLocation

class TLbsLocationLog(
    val version: String, //版本号
    val location: TencentLocation?, //定位结果
    val error:Int?, // 定位状态码
    val reason:String?, //定位错误信息
    var type: String = "", // 定位类型
    var key: String = "", // 腾讯定位时传入的key
    var result: String? = "",// 腾讯定位结果
    var duration: Long = 0L //定位耗时
): LocationLog {

    override fun toProperties(): Map<String, Any> {
        // Keeps at most the first five characters of the key: "abcdefgh" becomes "abcde", and an
        // empty key gives "".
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
        properties["sdktype"] = "tencent"
        properties["type"] = type
        properties["duration"] = duration
        properties["key"] = tempKey
        properties["reGeocodeFrom"] = "tencent"
        properties["version"] = version
        properties["deviceid"] = ""
        // A null error code is stored as an empty string rather than a number, so readers of code
        // must accept either type.
        properties["code"] = error ?: ""
        properties["reason"] = reason ?: ""
        properties["result"] = result ?: ""
        // Without a location, only the ten fields above are logged, so the error code and reason
        // still appear.
        location?.let {
            properties["time"] = it.time ?: ""
            properties["latitude"] = it.latitude
            properties["longitude"] = it.longitude
            properties["address"] = it.address ?: ""
            // This key is always written empty, which keeps the same key set as the other SDK
            // logs.
            properties["locationtype"] = ""
            properties["provider"] = it.provider ?: ""
            properties["altitude"] = it.altitude ?: 0.0
            properties["accuracy"] = it.accuracy
            properties["speed"] = it.speed ?: 0.0
            properties["bearing"] = it.bearing ?: 0.0
            properties["adcode"] = it.getadCode() ?: ""
            properties["coord"] = it.coordinateType
            properties["gpsrssi"] = it.gpsRssi
            properties["citycode"] = it.cityCode ?: ""
            properties["country"] = it.nation ?: ""
            properties["province"] = it.province ?: ""
            properties["city"] = it.city ?: ""
            properties["district"] = it.district ?: ""
            properties["street"] = it.street ?: ""
            properties["streetnum"] = it.streetNo ?: ""
            // Mock and fake details go into a nested map, and any null value there becomes an
            // empty string.
            val others = mutableMapOf<String, Any>()
            others["isMock"] = location?.isMockGps() ?: ""
            others["sourceProvider"] = location?.provider ?: ""
            others["fakeProbability"] = location?.fakeProbability ?: ""
            others["fakeReason"] = location?.fakeReason ?: ""
            properties["others"] = others
        }

        return properties
    }

}
