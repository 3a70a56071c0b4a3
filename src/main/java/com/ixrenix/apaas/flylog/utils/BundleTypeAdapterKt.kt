/*
 * Turns a Bundle into a map that keeps every key: nested Bundles recurse, strings, numbers and
 * booleans stay, and anything else becomes null.
 */
@file:JvmName("BundleTypeAdapterKt")

package com.ixrenix.apaas.flylog.utils

import android.os.Bundle

internal fun Bundle.toSerializableMap(): Map<String, Any?> {
    val keys = this.keySet()
    return keys.associateWith { key ->
        when (val value = get(key)) {
            is Bundle -> value.toSerializableMap()
            is String, is Number, is Boolean -> value
            else -> null
        }
    }
}
