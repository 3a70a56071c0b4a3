/*
 * Holds one bridge message in typed fields. It is read from a parsed JSON map, and toJson writes
 * it back with the same keys, so a message can travel to the script and back unchanged.
 */
package com.ixrenix.apaas.widget.bridge

internal class MessageModel {

    var handlerName: String? = null
    var params: Any? = null
    var jsResponseID: String? = null
    var nativeResponseID: String? = null

    constructor() {

    }

    constructor(dataSource: Map<*, *>) {
        handlerName = dataSource["handlerName"]?.toString()
        // The script names the payload "data", while this class calls it params.
        params = dataSource["data"]
        jsResponseID = dataSource["jsResponseID"]?.toString()
        nativeResponseID = dataSource["nativeResponseID"]?.toString()
    }

    fun toJson(): Map<String, Any> {
        val dic: MutableMap<String, Any> = mutableMapOf()
        // Null fields are omitted from the map rather than written as null.
        if (handlerName != null) {
            dic["handlerName"] = handlerName!!
        }
        if (params != null) {
            dic["data"] = params!!
        }
        if (jsResponseID != null) {
            dic["jsResponseID"] = jsResponseID!!
        }
        if (nativeResponseID != null) {
            dic["nativeResponseID"] = nativeResponseID!!
        }
        return dic
    }
}
