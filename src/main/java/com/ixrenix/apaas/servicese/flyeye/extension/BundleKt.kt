/*
 * Copies every Bundle entry into a map, storing each null value as an empty string.
 */
package com.ixrenix.apaas.servicese.flyeye.extension

import android.os.Bundle

fun Bundle.toMap(): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    keySet().forEach {
        map[it] = get(it) ?: ""
    }
    return map
}
