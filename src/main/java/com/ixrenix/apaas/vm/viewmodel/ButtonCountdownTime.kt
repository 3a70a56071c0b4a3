/*
 * Pure time helpers for a button countdown: they turn a duration or a remaining time into an
 * absolute deadline, and turn a deadline back into the remaining milliseconds or whole seconds,
 * measured against a clock value the caller passes in.
 */
package com.ixrenix.apaas.vm.viewmodel

internal object ButtonCountdownTime {
    fun shouldContinueInBackground(value: String?): Boolean {
        // Only the exact text "1", after trimming, counts as true; null, "true" or "0" all give
        // false.
        return value?.trim() == "1"
    }

    fun deadlineFromRemainingMillis(nowRealtimeMillis: Long, remainingMillis: Long): Long {
        // A negative remaining time is clamped to zero, so the deadline is never earlier than the
        // given now.
        return nowRealtimeMillis + remainingMillis.coerceAtLeast(0L)
    }

    fun remainingMillis(deadlineRealtimeMillis: Long, nowRealtimeMillis: Long): Long {
        return (deadlineRealtimeMillis - nowRealtimeMillis).coerceAtLeast(0L)
    }

    fun remainingSeconds(deadlineRealtimeMillis: Long, nowRealtimeMillis: Long): Long {
        val remainingMillis = remainingMillis(deadlineRealtimeMillis, nowRealtimeMillis)
        return if (remainingMillis == 0L) {
            0L
        } else {
            (remainingMillis + 1000L - 1L) / 1000L
        }
    }

    fun deadlineMillis(nowRealtimeMillis: Long, durationSeconds: Long): Long {
        // Unlike deadlineFromRemainingMillis, the duration is not clamped, so a negative duration
        // gives a deadline earlier than now.
        return nowRealtimeMillis + durationSeconds * 1000L
    }
}
