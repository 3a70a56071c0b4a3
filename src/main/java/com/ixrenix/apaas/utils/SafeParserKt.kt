@file:JvmName("SafeParserKt")

package com.ixrenix.apaas.utils

/**
 * Any parse failure returns def instead of throwing, including blank text, surrounding spaces and
 * values outside the Int range.
 */
fun String.safeToInt(def: Int = 0): Int {
    return try {
        Integer.parseInt(this)
    } catch (ignored: java.lang.Exception) {
        def
    }
}

/**
 * block runs only when parsing succeeds. Because the call sits inside the try, exceptions thrown
 * by block itself are also swallowed.
 */
fun String.safeToInt(block: (Int) -> Unit) {
    try {
        block.invoke(Integer.parseInt(this))
    } catch (ignored: java.lang.Exception) {
    }
}

fun String.safeToDouble(def: Double = 0.0): Double {
    return try {
        // parseDouble also accepts "NaN", "Infinity" and surrounding whitespace, so these do not
        // fall back to def.
        java.lang.Double.parseDouble(this)
    } catch (ignored: java.lang.Exception) {
        def
    }
}

fun String.safeToDouble(block: (Double) -> Unit) {
    try {
        block.invoke(java.lang.Double.parseDouble(this))
    } catch (ignored: java.lang.Exception) {
    }
}

fun String.safeToFloat(def: Float = 0f): Float {
    return try {
        java.lang.Float.parseFloat(this)
    } catch (ignored: java.lang.Exception) {
        def
    }
}

fun String.safeToFloat(block: (Float) -> Unit) {
    try {
        block.invoke(java.lang.Float.parseFloat(this))
    } catch (ignored: java.lang.Exception) {
    }
}

fun String.safeToLong(def: Long = 0L): Long {
    return try {
        java.lang.Long.parseLong(this)
    } catch (ignored: Exception) {
        def
    }
}

fun String.safeToLong(block: (Long) -> Unit) {
    try {
        block.invoke(java.lang.Long.parseLong(this))
    } catch (ignored: java.lang.Exception) {
    }
}

fun String.safeToShort(def: Short = 0): Short {
    return try {
        java.lang.Short.parseShort(this)
    } catch (ignored: java.lang.Exception) {
        def
    }
}

fun String.safeToShort(block: (Short) -> Unit) {
    try {
        block.invoke(java.lang.Short.parseShort(this))
    } catch (ignored: java.lang.Exception) {
    }
}

fun String.safeToByte(def: Byte = 0): Byte {
    return try {
        java.lang.Byte.parseByte(this)
    } catch (ignored: java.lang.Exception) {
        def
    }
}

fun String.safeToByte(block: (Byte) -> Unit) {
    try {
        block.invoke(java.lang.Byte.parseByte(this))
    } catch (ignored: java.lang.Exception) {
    }
}

/**
 * Returns null if any param is null or an empty String, and otherwise block's result. A string of
 * spaces counts as present.
 */
inline fun <T, R> safeMultiLet(vararg params: T, block: () -> R) = when {
    params.any { it == null || it.isEmptyStr() } -> null
    else -> block()
}

inline fun Any.isEmptyStr(): Boolean {
    return this is String && this.isEmpty()
}

/**
 * 安全地从一个列表中取出指定元素
 * @param position
 * @return null 或者 this[position]
 */
fun <T> List<T>.safeGet(position: Int): T? {
    // A null result may mean the index is out of range or that the stored element is null.
    if (position < 0 || position >= this.size) {
        return null
    }
    return this[position]
}

fun <T> Array<T>.safeGet(position: Int): T? {
    if (position < 0 || position >= this.size) {
        return null
    }
    return this[position]
}
