package com.ixrenix.smart.widget.spu.utils

import android.os.Bundle

/**
 * Converts the bundle to a map, replacing null values with empty strings
 */
fun Bundle.toMap(): Map<String, Any> {
    // A null value is stored as an empty string, so the map never holds null.
    val temp = mutableMapOf<String, Any>()
    for (key in this.keySet()) {
        val value = this.get(key) ?: ""
        temp[key] = value
    }
    return temp
}
