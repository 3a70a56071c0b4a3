package com.ixrenix.apaas.lbs

/** POI type groups, as read from assets/address_config.json or the enterprise's address setting ({"options":[...]}). */
class PoiTypeBean : java.io.Serializable {
    var options: MutableList<PoiTypeBeanItem>? = mutableListOf()

    class PoiTypeBeanItem : java.io.Serializable {
        var id: String? = null
        var key: String? = null
        var text: String = ""
        var parentid: String? = null
        var items: MutableList<PoiItem> = mutableListOf()
    }

    class PoiItem : java.io.Serializable {
        var id: String? = null
        var key: String? = null
        var text: String = ""
        var parentid: String? = null
        var checked: Boolean = false
    }
}
