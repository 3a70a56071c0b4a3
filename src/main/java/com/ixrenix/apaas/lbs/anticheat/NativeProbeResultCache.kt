package com.ixrenix.apaas.lbs.anticheat

/**
 * Lightweight in-process cache for native Z1-Z5 probe results.
 *
 * CHEAT/NORMAL are kept for the cached package, so once observed they are reused
 * directly. UNKNOWN is reused only until a short TTL expires, so a transient failure
 * is retried later instead of becoming permanent.
 */
internal class NativeProbeResultCache(private val unknownRetryMillis: Long) {

    @Volatile
    private var entry: Entry? = null

    fun get(packageName: String, nowMillis: Long): AntiCheatNative.Result? {
        val cached = entry ?: return null
        // Only one entry is held. A lookup for another package misses, and the next put replaces
        // the previous package's result.
        if (cached.packageName != packageName) {
            return null
        }
        // An UNKNOWN stored at 1000 with a 60000 retry is returned while now < 61000, then null,
        // so the caller probes again.
        return if (cached.result != AntiCheatNative.Result.UNKNOWN || nowMillis < cached.retryAfterMillis) {
            cached.result
        } else {
            null
        }
    }

    fun put(packageName: String, result: AntiCheatNative.Result, nowMillis: Long) {
        // MAX_VALUE makes CHEAT and NORMAL never expire.
        var retryAfterMillis = Long.MAX_VALUE
        if (result == AntiCheatNative.Result.UNKNOWN) {
            // saturating add: stays at Long.MAX_VALUE on overflow
            if (nowMillis <= Long.MAX_VALUE - unknownRetryMillis) {
                retryAfterMillis = nowMillis + unknownRetryMillis
            }
        }
        entry = Entry(packageName, result, retryAfterMillis)
    }

    private data class Entry(
        val packageName: String,
        val result: AntiCheatNative.Result,
        val retryAfterMillis: Long,
    )
}
