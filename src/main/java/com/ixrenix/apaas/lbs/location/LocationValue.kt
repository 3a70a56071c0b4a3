/*
 * Serializable, mutable record of one location or place: coordinates, address parts, POI details,
 * fix quality and an error text. Constructors cover the coordinate-only, address-only and
 * coordinate-plus-address cases, and every field they do not set keeps its default. Two string
 * forms render it as text.
 */
package com.ixrenix.apaas.lbs.location

import com.ixrenix.apaas.lbs.QuaroraLBSType
import java.io.Serializable

class LocationValue : Serializable {
    var latitude: Double = 0.0 //纬度
    var longitude: Double = 0.0 //经度
    var altitude: Double = 0.0 //海拔
    var address: String = "" //地址

    var country: String = "" //国家
    var province: String = "" //省
    var city: String = "" //市
    var district: String = "" //区
    var street:String = ""
    var number:String = ""
    var timestamp: String = ""
    var cityCode: String = ""
    var detailaddr: String = ""//详细地址
    var poiname: String = "" //POI
    var accuracy: Float = 0f //精度
    var speed: Float = 0f //速度
    var bearing: Float = 0f //方向
    var locType: Int = 0 //错误信息

    var regionid: String = ""
    var poiid: String = ""
    var poitypename: String = ""
    var poitypecode: String = ""
    var phonenumber: String = ""
    var fromService: String = "1"

    var signboard: String=""
    var mapType: String= ""

    var mockGnssProbability: Int = 0
    /**
     * Stays null until a caller assigns it, since no constructor sets it.
     */
    var lbsType:QuaroraLBSType? = null
    var properties: Map<String,Any?>? = null
    var exception: String = "" //错误信息

    constructor(latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        this.address = ""
        this.exception = ""
    }
    constructor(latitude: Double, longitude: Double, address: String) {
        this.latitude = latitude
        this.longitude = longitude
        this.address = address
        this.exception = ""
    }
    /**
     * A null exception is stored as an empty string, which keeps the field non-null.
     */
    constructor(latitude: Double, longitude: Double, address: String, exception: String?) {
        this.latitude = latitude
        this.longitude = longitude
        this.address = address
        this.exception = exception ?: ""
    }
    /**
     * Here the address comes before the coordinates, and a null poiName becomes an empty string.
     */
    constructor(address: String, poiName: String?, latitude: Double, longitude: Double) {
        this.latitude = latitude
        this.longitude = longitude
        this.address = address
        this.exception = ""
        this.poiname = poiName?:""
    }
    /**
     * Coordinates stay 0.0, so isAddressOnly returns true for values built this way.
     */
    constructor(address: String) {
        this.address = address
    }
    /**
     * Returns this, so the call can be chained after construction.
     */
    fun setLongitude_2(longitude: Double):LocationValue {
        this.longitude = longitude
        return this
    }

    /**
     * Because && binds tighter than ||, this is true whenever latitude is 0.0, or when longitude
     * is 0.0 and the address is non-empty. For example, latitude 0.0, longitude 120.0 with an
     * empty address gives true, while latitude 30.0, longitude 0.0 with an empty address gives
     * false.
     */
    fun isAddressOnly():Boolean{
        return this.latitude == 0.0 || this.longitude == 0.0 && this.address != ""
    }


    /**
     * Lists the main fields only. Region and POI ids, POI type names, phone, fromService,
     * signboard, mapType, mockGnssProbability, lbsType and properties are left out.
     */
    override fun toString(): String {
        return "LocationValue{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", altitude=" + altitude +
                ", address='" + address + '\'' +
                ", country='" + country + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                ", street='" + street + '\'' +
                ", number='" + number + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", cityCode='" + cityCode + '\'' +
                ", detailaddr='" + detailaddr + '\'' +
                ", poiname='" + poiname + '\'' +
                ", accuracy=" + accuracy +
                ", speed=" + speed +
                ", bearing=" + bearing +
                ", locType=" + locType +
                ", exception='" + exception + '\'' +
                '}';
    }

    /**
     * Writes keys and values unquoted. The timestamp appears under the key locatetime, next to
     * coordinates, altitude, address and accuracy only.
     */
    fun toExifLoationString(): String {
        return "{latitude:$latitude, longitude:$longitude, altitude:$altitude, address:$address', locatetime:$timestamp', accuracy:$accuracy}"
    }
}
