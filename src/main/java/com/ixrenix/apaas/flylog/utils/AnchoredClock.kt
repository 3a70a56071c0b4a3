/*
 * Gives nanosecond time anchored to the wall clock: the single instance records the wall time and
 * the elapsed-realtime counter once, then adds the elapsed time to that anchor, so later
 * wall-clock changes don't shift it.
 */
package com.ixrenix.apaas.flylog.utils

import android.os.SystemClock
import java.util.concurrent.TimeUnit

class AnchoredClock private constructor() {
    companion object {
        val clock = AnchoredClock()

        /**
         * 有漂移风险
         */
        val now: Long
            get() = System.currentTimeMillis()

        /**
         * 有漂移风险
         */
        val nowNS: Long
            get() = clock.nowNS

        @JvmName("nowMillis") fun getNow(): Long = now

        @JvmName("nowNanos") fun getNowNS(): Long = nowNS
    }


    private val beginElapsedTime = SystemClock.elapsedRealtimeNanos()
    /**
     * Example: an anchor of 1000 ms becomes 1_000_000_000 ns, and 5 ms of elapsed realtime later
     * nowNS reads 1_005_000_000.
     */
    private val beginNS = TimeUnit.MILLISECONDS.toNanos(System.currentTimeMillis())

    val nowNS: Long
        get() = beginNS + (SystemClock.elapsedRealtimeNanos() - beginElapsedTime)
}
