/*
 * Static facade that forwards every call to one TrueTimeServiceInternal instance, and registers
 * itself as the service-time source when the object is first initialised. Call resume to start the
 * foreground and background observers. getTime parses the string from getTrueTime, which can block
 * for up to five seconds.
 */
package com.ixrenix.apaas.servicese.truetime

import com.ixrenix.apaas.utils.ServiceTime
import com.ixrenix.apaas.utils.ServiceTimeSource

/**
 * 时间服务
 */
@ServiceTimeSource(from = "getTrueTime")
object TrueTimeService {

    @JvmStatic
    val errorServiceTime = -1L

    private val internal: TrueTimeServiceInternal = TrueTimeServiceInternal()

    init {
        ServiceTime.source(TrueTimeService::class.java)
    }

    @JvmStatic
    fun resume() {
        internal.resume()
    }

    @JvmStatic
    fun `suspend`() {
        internal.`suspend`()
    }

    /**
     * 获取服务时间，这个方法可能会阻塞主线程。
     */
    @JvmStatic
    fun getTrueTime(): String {
        return internal.getTrueTime()
    }

    @JvmStatic
    fun getTime(): Long {
        return getTrueTime().toLong()
    }

    /**
     * 调整客户端服务时间
     *
     * @param time 毫秒
     */
    @JvmStatic
    fun adjustTime(time: Long) {
        internal.adjustTime(time)
    }

    @JvmStatic
    fun syncServiceTime(delegate: ServiceTimeDelegate) {
        internal.syncServiceTime(delegate)
    }
}
