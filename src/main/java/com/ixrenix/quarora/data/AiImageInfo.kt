/*
 * Holds a data URL, the result or exception it produced, and a position.
 */
package com.ixrenix.quarora.data

data class AiImageInfo<T>(
    var httpUrl: String,
    var result: T?,
    var exception: Exception?,
    var position: Int = 0
)
