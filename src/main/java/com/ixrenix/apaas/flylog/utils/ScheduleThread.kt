/*
 * Runs a command on a shared two-thread scheduler and retries it after it fails. A false return
 * counts as a failure, the same as a thrown exception. Each retry schedules itself again with
 * tryCount raised by one, and once maxTry attempts have run the retryFail callback is called
 * instead.
 */
package com.ixrenix.apaas.flylog.utils

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * 用于计划任务与重试
 */
object ScheduleThread {
    private val schedulePool: ScheduledExecutorService = Executors.newScheduledThreadPool(2)

    fun execute(command: () -> Boolean, retryFail: (() -> Unit)? = null) {
        execute(command, 0, 0, 3, retryFail)
    }

    /**
     * 延迟指定时间等待下一次重试
     */
    fun execute(
        command: () -> Boolean,
        delay: Long = 0,
        tryCount: Int = 0,
        maxTry: Int = 3,
        retryFail: (() -> Unit)? = null
    ) {
        //＜=0代表失败后不再重试
        if (maxTry > 0 && tryCount >= maxTry) {
            retryFail?.invoke()
            return
        }
        schedulePool.schedule({
            try {
                if (!command()) {
                    throw Exception("try again")
                }
            } catch (t: Throwable) {
                if (maxTry <= 0) {
                    return@schedule
                }
                // Retries wait 60/4 = 15 seconds. With maxTry 3, attempts 0, 1 and 2 run, and then
                // the call with tryCount 3 invokes retryFail.
                execute(command, 60 / 4L, tryCount + 1, maxTry, retryFail)
            }
        }, delay, TimeUnit.SECONDS)
    }
}
