/*
 * Merges two strings, or filters one POI list against another, so that repeated content appears
 * only once.
 */
package com.ixrenix.apaas.widget.util

import com.ixrenix.apaas.lbs.location.LocationPoiValue

object RemoveDuplicateUtil {

    /** 去除重复字符 */
    fun removeDuplicate(text1: String?, text2: String?): String{
        // If either string is null the result is "". For example, "abc" with "bc" gives "abc", and
        // "ab" with "cd" gives "abcd".
        return if (text1 != null && text2 != null) {
            if (text1.contains(text2)) {
                text1
            } else {
                text1 + text2
            }
        } else {
            ""
        }
    }

    /** 去除重复的集合 */
    fun removeDuplicatePoi(value1: List<LocationPoiValue>, value2: List<LocationPoiValue>): List<LocationPoiValue> {
        // Keeps the value2 items whose poiid is absent from value1, in value2's order. No value1
        // items are added.
        val filterPoi = mutableListOf<LocationPoiValue>()
        value2.forEach {
            val items = value1.firstOrNull { d -> d.point.poiid == it.point.poiid }
            if (items == null) {
                filterPoi.add(it)
            }
        }
        return filterPoi
    }

}
