/*
 * Read-only view over one store's string map, where every missing key reads as an empty string.
 * Coordinates are split out of the comma-separated location value and kept after the first
 * non-zero parse, and the distance in metres is formatted for display.
 */
package com.ixrenix.apaas.widget.view.storeinput

class StoreInfo constructor(val map: Map<String, String>) {
    private var _latitude = 0.0
    private var _longitude = 0.0

    val address: String
        get() = map["address"] ?: ""
    val city: String
        get() = map["city"] ?: ""
    val district: String
        get() = map["district"] ?: ""
    val name: String
        get() = map["name"] ?: ""
    val location: String
        get() = map["location"] ?: ""
    val latitude: Double
        get() {
            // A parsed value of 0.0 cannot be told apart from an unparsed one, so such a location
            // is split again on every read; a missing or non-numeric first part also gives 0.0.
            if (_latitude == 0.0) {
                _latitude = map["location"]?.split(",")?.get(0)?.toDoubleOrNull() ?: 0.0
            }
            return _latitude
        }

    val longitude: Double
        get() {
            if (_longitude == 0.0) {
                // A location without a comma has no second part, so longitude stays 0.0.
                _longitude = map["location"]?.split(",")?.getOrNull(1)?.toDoubleOrNull() ?: 0.0
            }
            return _longitude
        }

    val id: String
        get() = map["id"] ?: ""

    val state: String
        get() = map["state"] ?: ""

    val distance: String
        get() = map["distance"] ?: ""

    val category1New: String
        get() = map["category1_new"] ?: ""

    val category2New: String
        get() = map["category2_new"] ?: ""

    val category3New: String
        get() = map["category3_new"] ?: ""

    val beatifulDistance: String
        get() {
            // A non-numeric distance counts as 0, so "abc" shows "0m", while "1234" becomes 1.234
            // and prints "1.23km".
            val distanceValue = distance.toIntOrNull() ?: 0
            if (distanceValue < 1000) {
                return "${distanceValue}m"
            } else {
                return String.format("%.2fkm", 0.001 * distanceValue)
            }
        }
}
