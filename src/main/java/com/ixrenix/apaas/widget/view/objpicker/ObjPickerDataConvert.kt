/*
 * Static helpers for picker data: flattening a map of selected nodes into a list, and a substring
 * test on a JSON string.
 */
package com.ixrenix.apaas.widget.view.objpicker

import com.ixrenix.apaas.widget.view.objpicker.bean.Node

class ObjPickerDataConvert {
    companion object {
        /**
         * Keeps the map's iteration order; a null or empty map gives a new empty list.
         */
        fun convertMap2List(selectNodeMap: Map<String, Node>?): List<Node> {
            val list = arrayListOf<Node>()
            selectNodeMap?.apply {
                if (isNotEmpty()) {
                    selectNodeMap.entries.forEach { entry ->
                        list.add(entry.value)
                    }
                }
            }
            return list
        }

        fun isParseJson(json: String): Boolean {
            // Plain substring match, so "text" or "key" appearing anywhere, even inside a value,
            // returns true.
            return json.contains("text") || json.contains("key")
        }
    }
}
