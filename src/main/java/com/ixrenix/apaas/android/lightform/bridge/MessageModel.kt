/*
 * Holds one bridge message and maps it to and from the JSON keys shared with the injected script.
 */
package com.ixrenix.apaas.android.lightform.bridge

internal class MessageModel {

    var handlerName: String? = null
    var params: Any? = null
    var jsResponseID: String? = null
    var nativeResponseID: String? = null

    constructor()

    /**
     * The payload is read from the data key; name and IDs are stringified.
     */
    constructor(dataSource: Map<*, *>) {
        handlerName = dataSource["handlerName"]?.toString()
        params = dataSource["data"]
        jsResponseID = dataSource["jsResponseID"]?.toString()
        nativeResponseID = dataSource["nativeResponseID"]?.toString()
    }

    /**
     * Null fields are left out, so the script sees them as undefined.
     */
    fun toJson(): Map<String, Any> {
        val map = mutableMapOf<String, Any>()

        handlerName?.let { map["handlerName"] = it }
        params?.let { map["data"] = it }
        jsResponseID?.let { map["jsResponseID"] = it }
        nativeResponseID?.let { map["nativeResponseID"] = it }

        return map
    }
}
