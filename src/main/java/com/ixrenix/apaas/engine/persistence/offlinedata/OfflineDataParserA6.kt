/*
 * Loads the whole response in memory and returns the first resp_data element, or null if the list
 * is empty or that element is not a map.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.utils.jsonparser.JSONParser
import java.io.InputStream

object OfflineDataParserA6 {
    /**
     * 解析离线数据，返回第一个响应数据
     */
    @Throws(Exception::class)
    fun parseOfflineData(inputStream: InputStream): Map<String, Any?>? {
        val respObj = JSONParser.parse(inputStream) as? Map<*, *>

        // A root that is not an object, or a resp_data that is not a list, throws.
        if (respObj == null || respObj["resp_data"] !is List<*>) {
            throw Exception("离线数据格式错误")
        }

        @Suppress("UNCHECKED_CAST")
        return (respObj["resp_data"] as List<*>).firstOrNull() as? Map<String, Any?>
    }
}
