/*
 * Holds one consecutive-shot record: source, time, watermark, storage and tags.
 */
package com.ixrenix.apaas.photolib.camerax

data class ConsecutiveValue(
    var source: String,
    var datetime: String,
    var watermark: String,
    var storage: String,
    var tags: List<String>
)
