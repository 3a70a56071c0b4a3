/*
 * Holds one bridge message in either direction. The map constructor reads the keys the page's JSON
 * uses, and toJson writes the same keys back, so a received message can be returned after changing
 * params.
 */
package com.ixrenix.quarora.visittimeline.bridge

internal class MessageModel() {
    var handlerName: String? = null
    var params: Any? = null
    var jsResponseID: String? = null
    var nativeResponseID: String? = null

    constructor(dataSource: Map<*, *>) : this() {
        handlerName = dataSource["handlerName"]?.toString()
        params = dataSource["data"]
        jsResponseID = dataSource["jsResponseID"]?.toString()
        nativeResponseID = dataSource["nativeResponseID"]?.toString()
    }

    fun toJson(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        handlerName?.let {
            map["handlerName"] = it
        }
        // Null fields are omitted, so the page sees them as undefined.
        params?.let {
            map["data"] = it
        }
        jsResponseID?.let {
            map["jsResponseID"] = it
        }
        nativeResponseID?.let {
            map["nativeResponseID"] = it
        }
        return map
    }
}
