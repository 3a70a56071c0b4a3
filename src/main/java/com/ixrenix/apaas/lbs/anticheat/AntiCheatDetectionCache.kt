/*
 * Holds the latest detection result so it can be reused: NORMAL and CHEAT stay valid indefinitely,
 * while UNKNOWN expires after the retry interval so that a new check runs. A single volatile entry
 * is replaced on each put.
 */
package com.ixrenix.apaas.lbs.anticheat

internal class AntiCheatDetectionCache(private val unknownRetryMillis: Long) {
    private data class Entry(val result: AntiCheatDetection, val retryAfterMillis: Long)

    @Volatile
    private var entry: Entry? = null

    fun get(nowMillis: Long): AntiCheatDetection? {
        val e = entry ?: return null
        // Example: UNKNOWN put at 1000 with a 60000 interval is returned until 60999 and gives
        // null from 61000 on.
        return if (e.result == AntiCheatDetection.UNKNOWN && nowMillis >= e.retryAfterMillis) {
            null
        } else {
            e.result
        }
    }

    fun put(result: AntiCheatDetection, nowMillis: Long) {
        val retry = if (result == AntiCheatDetection.UNKNOWN) {
            nowMillis + unknownRetryMillis
        } else {
            Long.MAX_VALUE
        }
        entry = Entry(result, retry)
    }
}
