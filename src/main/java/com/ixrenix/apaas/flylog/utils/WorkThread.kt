/*
 * Runs work tasks on a shared pool of two core threads that can grow to four, with up to 512 tasks
 * waiting in the queue. The extra threads end after 30 idle seconds.
 */
package com.ixrenix.apaas.flylog.utils

import com.ixrenix.apaas.flylog.FlyLog
import com.ixrenix.apaas.flylog.probe.FlyLogThrowProbe
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 执行耗时任务/工作任务
 */
object WorkThread {
    private class DiscardPolicy : RejectedExecutionHandler {
        override fun rejectedExecution(r: Runnable, e: ThreadPoolExecutor) {
            // Called when the queue is full and all four threads are busy. The task is dropped and
            // a probe is sent through FlyLog, and for SelfRunnable tasks the probe includes the
            // pool state and the tag.
            if (r is SelfRunnable) {
                FlyLog.sendInternalProe(FlyLogThrowProbe("rejectedExecution, $e, ${r.tag}"))
            } else {
                FlyLog.sendInternalProe(FlyLogThrowProbe("rejectedExecution"))
            }
        }
    }

    private val workThreadPool = ThreadPoolExecutor(
        2,
        4,
        30L,
        TimeUnit.SECONDS,
        ArrayBlockingQueue(512),
        Executors.defaultThreadFactory(),
        DiscardPolicy()
    )

    fun execute(command: SelfRunnable) {
        workThreadPool.execute(command)
    }
}
