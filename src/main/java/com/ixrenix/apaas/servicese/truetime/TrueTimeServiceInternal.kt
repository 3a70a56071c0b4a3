/*
 * Keeps the shared TrueTime clock aligned with the server time fetched from the servertime
 * endpoint. resume registers foreground and background observers: coming to the foreground
 * refreshes the time when logged in, and going to the background cancels pending requests.
 * getTrueTime trusts the clock once a sync or adjustTime has succeeded. Otherwise it checks the
 * clock against the phone clock, and if they disagree it blocks while fetching the server time.
 * Every outcome is reported as a TrueTimeProbe through FlyEye.
 */
package com.ixrenix.apaas.servicese.truetime

import android.text.TextUtils
import com.ixrenix.apaas.servicese.BizContext
import com.ixrenix.apaas.servicese.BizServiceTask
import com.ixrenix.apaas.servicese.bizhttp.BizHttpOKResult
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.utils.GlobalObservable
import java.util.Date
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicLong
import kotlin.math.abs

class TrueTimeServiceInternal {

    companion object {
        const val errorServiceTime = -1L
    }

    /**
     * Set true by adjustTime or a successful fetch and false by a failed one; while true,
     * getTrueTime returns the clock without any check.
     */
    @Volatile
    private var lastUpdateStatus = false

    private val taskGroup = BizTaskGroup()

    private fun addObserver() {
        GlobalObservable.addObserver(this, "onForeground") {
            if (!BizContext.isLogined) {
                return@addObserver
            }
            // The group may have been cancelled by onBackground, so it is reset before the new
            // request is issued.
            taskGroup.reset()
            getServiceTime()
        }

        GlobalObservable.addObserver(this, "onBackground") {
            taskGroup.cancelAll()
        }
    }

    private fun deleteObserver() {
        GlobalObservable.deleteObserverWithObserver(this)
    }

    fun resume() {
        // Resets the group before registering observers; suspend does the reverse, cancelling
        // requests and then removing observers.
        taskGroup.reset()
        addObserver()
    }

    fun `suspend`() {
        taskGroup.cancelAll()
        deleteObserver()
    }

    private fun getServiceTime() {
        // No delegate is passed, so the fetch only updates the clock and lastUpdateStatus.
        syncServiceTime()
    }

    /**
     * 获取服务时间,这个方法可能会阻塞主线程。
     */
    fun getTrueTime(): String {
        if (lastUpdateStatus) {
            return TrueTime.getTrueTime()
        }
        // Stays 0 if the clock value cannot be parsed; the deviation check against the phone time
        // then fails and forces a fetch.
        var nowTime: Long = 0
        try {
            nowTime = TrueTime.getTrueTime().toLong()
        } catch (ignored: Exception) {
        }
        val phoneTime = Date().time
        // Integer seconds of difference: 599,999 ms gives 599 and is accepted, while 600,000 ms
        // gives 600 and goes on to the blocking fetch below.
        if (abs(nowTime - phoneTime) / 1000 < 600) {
            return nowTime.toString()
        } else {
            FlyEye.sendProbeAsync {
                TrueTimeProbe("getTrueTime err",
                        mapOf(
                            "localtime" to nowTime.toString(),
                            "phonetime" to phoneTime.toString()
                        )
                )
            }
        }
        // Hands the result from the worker-thread callback back to this thread; 0 means no server
        // time was received.
        val serviectime = AtomicLong()
        serviectime.set(0)
        val semaphore = Semaphore(0)
        syncServiceTime2(object : ServiceTimeDelegate {
            override fun currentServiceTime(time: Long, e: Exception?) {
                // An error callback passes -1, which is not stored, so servTime stays 0.
                if (time > errorServiceTime) {
                    serviectime.set(time)
                }
                semaphore.release()
            }
        })
        try {
            // Waits at most five seconds and ignores whether a permit arrived; on timeout servTime
            // is still 0. Called on the main thread, this blocks it.
            semaphore.tryAcquire(5, TimeUnit.SECONDS)
        } catch (ignored: Exception) {
        }
        val servTime = serviectime.get()
        FlyEye.sendProbeAsync {
            TrueTimeProbe("getTrueTime fixed",
                    mapOf(
                        "serviectime" to servTime.toString(),
                        "localtime" to TrueTime.getTrueTime(),
                        "phonetime" to Date().time.toString()
                    )
            )
        }
        // Falls back to nowTime, which is the unverified clock value or 0.
        return if (servTime > 0) {
            servTime.toString()
        } else {
            nowTime.toString()
        }
    }

    /**
     * 从外部更新系统时间，毫秒
     *
     * @param time
     */
    fun adjustTime(time: Long) {
        // Marks the clock as trusted, so later getTrueTime calls return it without comparing
        // against the phone time.
        lastUpdateStatus = true
        val times = "" + time
        TrueTime.updateTrueTime(times)
        FlyEye.sendProbeAsync {
            TrueTimeProbe("init",
                    mapOf(
                        "serviectime" to times,
                        "localtime" to TrueTime.getTrueTime(),
                        "phonetime" to Date().time.toString()
                    )
            )
        }
    }

    private fun syncServiceTime2(delegate: ServiceTimeDelegate) {
        // Runs the HTTP request on a Dispatcher thread; each branch below calls the delegate
        // exactly once, on that thread.
        Dispatcher.thread {
            try {
                val task = taskGroup.request(BizServiceTask::class) {
                    it.getBizURIRequest2("/api/teapi/offline/servertime")
                } as BizHttpOKResult
                val data = task.getRespData()
                // Only a Long payload is accepted; any other type becomes an empty string and
                // takes the failure branch.
                val serviceTime: String =
                    if (data is Long) {
                        (data as Long).toString()
                    } else {
                        ""
                    }
                if (!TextUtils.isEmpty(serviceTime)) {
                    TrueTime.updateTrueTime(serviceTime)
                    FlyEye.sendProbeAsync {
                        TrueTimeProbe("trueTime update success",
                                mapOf(
                                    "serviectime" to serviceTime,
                                    "localtime" to TrueTime.getTrueTime(),
                                    "phonetime" to Date().time.toString()
                                )
                        )
                    }
                    lastUpdateStatus = true
                    delegate.currentServiceTime(serviceTime.toLong(), null)
                } else {
                    FlyEye.sendProbeAsync {
                        TrueTimeProbe("trueTime update fail",
                                mapOf(
                                    "localtime" to TrueTime.getTrueTime(),
                                    "phonetime" to Date().time.toString()
                                )
                        )
                    }
                    lastUpdateStatus = false
                    delegate.currentServiceTime(errorServiceTime, Exception("返回数据异常"))
                }
            } catch (e: Exception) {
                FlyEye.sendProbeAsync {
                    TrueTimeProbe("trueTime update exception",
                            mapOf(
                                "localtime" to TrueTime.getTrueTime(),
                                "phonetime" to Date().time.toString()
                            )
                    )
                }
                lastUpdateStatus = false
                delegate.currentServiceTime(errorServiceTime, e)
            }
        }
    }

    /**
     * Wraps the caller's delegate so it is invoked on the main thread; a null delegate just lets
     * the fetch update the clock.
     */
    fun syncServiceTime(delegate: ServiceTimeDelegate? = null) {
        syncServiceTime2(object : ServiceTimeDelegate {
            override fun currentServiceTime(time: Long, e: Exception?) {
                if (delegate != null) {
                    //返回主线程
                    Dispatcher.main { delegate.currentServiceTime(time, e) }
                }
            }
        })
    }
}
