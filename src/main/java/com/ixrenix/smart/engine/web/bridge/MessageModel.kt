/*
 * Holds one bridge message and converts it to and from the map form used in the JSON sent to and
 * from the script. The field params is carried under the key data in both directions.
 */
package com.ixrenix.smart.engine.web.bridge

class MessageModel() {

    /** 处理JS的方法名 */
    var handlerName: String? = null

    /** 方法传递的数据 */
    var params: Any? = null

    /** JS 回调的 ID */
    var jsResponseID: String? = null

    /** native 回调的 ID */
    var nativeResponseID: String? = null

    constructor(dataSource: Map<*, *>) : this() {
        // toString() keeps IDs readable even when the JSON value was not a string.
        this.handlerName = dataSource["handlerName"]?.toString()
        this.params = dataSource["data"]
        this.jsResponseID = dataSource["jsResponseID"]?.toString()
        this.nativeResponseID = dataSource["nativeResponseID"]?.toString()
    }

    /**
     * 转 Json Map
     */
    fun toJson(): Map<String, Any> {
        // Null fields are left out, so the script sees the key as missing rather than null.
        val json = mutableMapOf<String, Any>()
        this.handlerName?.let {
            json["handlerName"] = it
        }
        this.params?.let {
            json["data"] = it
        }
        this.jsResponseID?.let {
            json["jsResponseID"] = it
        }
        this.nativeResponseID?.let {
            json["nativeResponseID"] = it
        }
        return json
    }

}
