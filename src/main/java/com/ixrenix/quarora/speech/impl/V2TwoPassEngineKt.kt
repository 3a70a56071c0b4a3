/*
 * Helpers for the engine's endpoint step: flattening buffered chunks in order, splitting off a
 * carry tail, and suppressing repeated partial text.
 */
package com.ixrenix.quarora.speech.impl

/**
 * 段间保留的尾部样本数：0.5s @ 16kHz。
 */
internal const val SECOND_PASS_CARRY_SAMPLES = 8000

/** 拼接多段语音，用于端点时的整段第二遍识别。 */
internal fun concatSamples(chunks: List<FloatArray>): FloatArray {
    var n = 0
    for (chunk in chunks) n += chunk.size
    val merged = FloatArray(n)
    var off = 0
    for (chunk in chunks) {
        chunk.copyInto(merged, off)
        off += chunk.size
    }
    return merged
}

/**
 * 端点时切分样本：返回主体（送第二遍）与尾部样本（留作下一段前导）。
 * 样本不足尾部长度时，主体只含首个样本。
 */
internal fun splitForSecondPass(samples: FloatArray): Pair<FloatArray, FloatArray> {
    if (samples.isEmpty()) return FloatArray(0) to FloatArray(0)
    // With 20000 samples the body holds the first 12000 and the tail the last 8000; with 5000
    // samples bodyEnd is 0, so the tail holds all 5000.
    val bodyEnd = maxOf(0, samples.size - SECOND_PASS_CARRY_SAMPLES)
    val body = samples.copyOf(maxOf(bodyEnd, 1))
    val tail = samples.copyOfRange(bodyEnd, samples.size)
    return body to tail
}

/**
 * 判断 partial 是否需要通知 UI。只在文本发生变化时投递。
 */
internal fun shouldPostPartial(lastPosted: String, incoming: String): Boolean =
    incoming != lastPosted
