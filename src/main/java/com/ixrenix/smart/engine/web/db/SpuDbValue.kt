/*
 * Converts loosely typed query values to String, Int or Long. Null and unsupported types yield an
 * empty string or zero. Non-numeric strings make toInt and toLong throw NumberFormatException, and
 * wider numbers are truncated.
 */
package com.ixrenix.smart.engine.web.db

object SpuDbValue {

    fun toString(value: Any?): String {
        return when (value) {
            is String -> value
            is Int -> "$value"
            is Long -> "$value"
            is Float, is Double -> "$value"
            else -> ""
        }
    }

    fun toInt(value: Any?): Int {
        return when (value) {
            is Int -> value
            is String -> value.toInt()
            is Long -> value.toInt()
            is Float -> value.toInt()
            is Double -> value.toInt()
            else -> 0
        }
    }

    fun toLong(value: Any?): Long {
        return when (value) {
            is Long -> value
            is String -> value.toLong()
            is Int -> value.toLong()
            is Float -> value.toLong()
            is Double -> value.toLong()
            else -> 0L
        }
    }

}
