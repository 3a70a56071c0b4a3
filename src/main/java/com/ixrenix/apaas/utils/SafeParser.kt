/*
 * Lets Java callers use the String parsers as static methods with default arguments. Each method
 * hands a nullable string to the matching extension function and returns def instead of throwing.
 */
package com.ixrenix.apaas.utils

import kotlin.jvm.JvmStatic

object SafeParser {
    @JvmStatic
    @JvmOverloads
    fun safeToInt(value: String?, def: Int = 0): Int {
        // A null value skips the extension call entirely, and the elvis operator then yields def.
        return value?.safeToInt(def) ?: def
    }

    @JvmStatic
    @JvmOverloads
    fun safeToDouble(value: String?, def: Double = 0.0): Double {
        return value?.safeToDouble(def) ?: def
    }

    @JvmStatic
    @JvmOverloads
    fun safeToFloat(value: String?, def: Float = 0f): Float {
        return value?.safeToFloat(def) ?: def
    }

    @JvmStatic
    @JvmOverloads
    fun safeToLong(value: String?, def: Long = 0L): Long {
        return value?.safeToLong(def) ?: def
    }

    @JvmStatic
    @JvmOverloads
    fun safeToShort(value: String?, def: Short = 0): Short {
        return value?.safeToShort(def) ?: def
    }

    @JvmStatic
    @JvmOverloads
    fun safeToByte(value: String?, def: Byte = 0): Byte {
        return value?.safeToByte(def) ?: def
    }

}
