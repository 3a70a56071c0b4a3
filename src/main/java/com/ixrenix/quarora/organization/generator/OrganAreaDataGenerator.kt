/*
 * Turns raw row maps into area node maps. It first works out which row key feeds each node field
 * from the list of source-key and field-name pairs, then copies those values row by row into new
 * HashMaps. The output has one node per input row, in the same order.
 */
package com.ixrenix.quarora.organization.generator

import android.util.Pair

/**
 * Builds area node maps from raw rows, using [Pair.second] as the node field and [Pair.first] as the source key.
 */
class OrganAreaDataGenerator {
    companion object {
        fun createOrganAreaNodes(
            keyMaps: List<Pair<String, String>>,
            values: List<Map<String, Any>>,
        ): List<HashMap<String, Any?>> {
            val nodes = mutableListOf<HashMap<String, Any?>>()
            // When several pairs name the same field, findLast makes the last one win. For
            // example, [(a, name), (b, name)] reads row key b.
            val nameKey = keyMaps.findLast { it.second == "name" }?.first ?: ""
            val namePathKey = keyMaps.findLast { it.second == "namePath" }?.first ?: ""
            val regionCodeKey = keyMaps.findLast { it.second == "regionCode" }?.first ?: ""
            val regionCodePathKey = keyMaps.findLast { it.second == "regionCodePath" }?.first ?: ""
            val idKey = keyMaps.findLast { it.second == "id" }?.first ?: ""
            val idPathKey = keyMaps.findLast { it.second == "idpath" }?.first ?: ""
            val parentIdKey = keyMaps.findLast { it.second == "parentid" }?.first ?: ""
            for (item in values) {
                val node = HashMap<String, Any?>()
                // as? String turns a non-string value, such as a number, into null instead of
                // throwing. A row without the key also gives null.
                node["name"] = item[nameKey] as? String
                // The output key is spelled "namepath" even though the matched field is
                // "namePath". Likewise, "parentid" is written out as "parentId".
                node["namepath"] = item[namePathKey] as? String
                node["regionCode"] = item[regionCodeKey] as? String
                node["regionCodePath"] = item[regionCodePathKey] as? String
                node["id"] = item[idKey] as? String
                node["idpath"] = item[idPathKey] as? String
                node["parentId"] = item[parentIdKey] as? String
                nodes.add(node)
            }
            return nodes
        }
    }

}
