/*
 * Carries one bridge message between Kotlin and the JSON map shape the injected script uses. The
 * map constructor reads incoming keys, and toJson writes them back under the same names.
 */
package ixrenix.quarora.lanling.bridge

/**
 * 格式化后的接受到JS层的消息
 */
internal class MessageModel {
    /**
     * 触发消息的订阅名字
     */
    var handlerName: String? = null

    /**
     * js层回传的数据
     */
    var params: Any? = null

    /**
     * 是否存在js层回调的callback
     */
    var jsResponseID: String? = null

    /**
     * native是否需要js回调数据到Native之后回传到JS层
     */
    var nativeResponseID: String? = null

    constructor()
    /**
     * Every key except data goes through toString, so a numeric ID would become Double text such
     * as 1.0.
     */
    constructor(dataSource: Map<*, *>) {
        handlerName = dataSource["handlerName"]?.toString()
        params = dataSource["data"]
        jsResponseID = dataSource["jsResponseID"]?.toString()
        nativeResponseID = dataSource["nativeResponseID"]?.toString()
    }

    /**
     * Null fields are left out, and params goes under the key data to match the script's messages.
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
