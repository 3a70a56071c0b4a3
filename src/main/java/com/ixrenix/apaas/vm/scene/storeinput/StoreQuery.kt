package com.ixrenix.apaas.vm.scene.storeinput

import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpTask
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.Dispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

// 门店名称查询：只回调最后一次输入的结果
class StoreQuery(url: String = "", private val delayMillis: Long = 0) {

    @Volatile
    private var task: BizHttpTask? = null

    private var url = "https://api.example/openapi/100000/di/store/pageList"

    // hash of the latest searched name; older answers are dropped
    val atomicName = AtomicInteger(0)

    private val envname: String by lazy(LastLoginEntNameProvider)

    private val tenantname: String = UserInfo.accountInfo?.tenantName ?: ""

    // At most one worker runs queries in order; it ends once idle, so a discarded query keeps no thread.
    private val threadpool: ExecutorService =
        ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())

    init {
        if (url.isNotEmpty()) this.url = url
    }

    fun go(
        name: String, pageIndex: Int, pageSize: Int, longitude: String, latitude: String, distance: String,
        completeHandler: (Boolean, String, Map<String, Any>) -> Unit
    ) {
        atomicName.set(name.hashCode())
        threadpool.execute {
            if (delayMillis > 0) Thread.sleep(delayMillis)
            val body = mutableMapOf<String, Any>(
                "sence" to "storeinput",
                "envname" to envname,
                "tenantname" to tenantname,
                "name" to name,
                "pageIndex" to pageIndex,
                "pageSize" to pageSize,
                "longitude" to longitude,
                "latitude" to latitude,
                "distance" to distance
            )
            val header = BizHttpHeader.makeHeader()
            try {
                task = BizHttpRequest.sendBizHttpRequest(url, header, BizHttpMethod.POST, body)
                val res = task!!.waitForResponse().toOKResult().dataRespMap()
                val code = res["__code__"].toString()
                if (code != "200") {
                    throw IllegalStateException(res["__msg__"] as? String ?: code)
                }
                val data = res["data"] as? Map<String, Any> ?: emptyMap()
                Dispatcher.main(GoInternalHashCheck(this, name, completeHandler, data))
            } catch (e: Exception) {
                Dispatcher.main(GoInternalErrorCheck(e, completeHandler, name))
                e.printStackTraceAndLog(mutableMapOf("url" to url, "header" to header, "body" to body))
            } finally {
                task = null
            }
        }
    }

    fun cancel() {
        task?.cancel()
    }
}
