/*
 * Wraps one store record's string map and derives display and map values from it. Text fields
 * return "" when their key is absent. Latitude and longitude are parsed from the "location" entry.
 * The raw "distance" is turned into a short label used by the list rows in StoreRecommendationMap.
 */
package com.ixrenix.apaas.widget.view.storerecommendation

class StoreInfo constructor(
    val map: Map<String, String>
) {

    // "location" holds "latitude,longitude"; parsed values are cached once non-zero
    private var cachedLongitude: Double = 0.0
    /**
     * Longitude is the second comma part, so "31.2" with no comma yields 0.0. A 0.0 result is not
     * treated as cached, so such values are parsed again on every read.
     */
    val longitude: Double get() {
        if (cachedLongitude == 0.0) {
            cachedLongitude = map["location"]?.let { location ->
                val split = location.split(",")
                split.getOrNull(1)?.toDoubleOrNull() ?: 0.0
            } ?: 0.0
        }
        return cachedLongitude
    }

    private var cachedLatitude: Double = 0.0
    val latitude: Double get() {
        if (cachedLatitude == 0.0) {
            cachedLatitude = map["location"]?.let { location ->
                val split = location.split(",")
                // split always returns at least one element, so index 0 cannot throw. An empty
                // location string yields 0.0.
                split[0].toDoubleOrNull() ?: 0.0
            } ?: 0.0
        }
        return cachedLatitude
    }

    val address: String get() = map["address"] ?: ""

    val city: String get() = map["city"] ?: ""

    val district: String get() = map["district"] ?: ""

    val name: String get() = map["name"] ?: ""

    val location: String get() = map["location"] ?: ""

    val id: String get() = map["id"] ?: ""

    val state: String get() =  map["state"] ?: ""

    val distance: String get() =  map["distance"] ?: ""

    val category1New: String get() =  map["category1_new"] ?:""

    val category2New: String get() =  map["category2_new"] ?:""

    val category3New: String get() =  map["category3_new"] ?: ""

    /**
     * Treats distance as whole metres: "850" gives "850m", "1234" gives 1234 * 0.001 = "1.23km",
     * and a non-numeric value gives "0m".
     */
    val beatifulDistance: String get() {
      val int = distance.toIntOrNull() ?: 0
      return if (int < 1000) {
        "${int}m"
      } else {
        val f = 0.001
        "%.2fkm".format(int * f)
      }
    }

}
