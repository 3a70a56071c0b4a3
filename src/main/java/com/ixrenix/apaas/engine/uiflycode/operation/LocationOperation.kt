package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.engine.uiflycode.uiflycode.CurrentLocationCallback

interface LocationOperation {
    fun location(callback: CurrentLocationCallback)
    /**
     * Coordinates are Strings in this call and in navigationToMap, but Doubles in the distance
     * calls.
     */
    fun getAddressFromCoordinate(lat: String, lon: String, callback: CurrentLocationCallback)
    fun navigationToMap(lat: String, lon: String, address: String)
    /**
     * The result is a list of Int, one type for every distance result here.
     */
    fun getPointsDistanceWithCurrentLocation(latlons: MutableList<DoubleArray>): MutableList<Int>
    /**
     * expireTime is an Int. The result arrives through callback, like location.
     */
    fun locationCache(expireTime: Int, callback: CurrentLocationCallback)
    fun getDistanceWithCurrentLocation(lat: Double, lon: Double): Int
    fun getDistanceWithCacheLocation(lat: Double, lon: Double): Int
}
