package com.ixrenix.apaas.lbs.location

/** Reverse-geocode result; errorCode 0 means the address fields hold the answer. */
data class LocationGeoValue(
    var address: String = "",
    var province: String = "",
    var city: String = "",
    var district: String = ""
) {
    var errorCode: Int = 0
    var errorMessage: String? = null
}
