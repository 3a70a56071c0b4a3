/*
 * StoreQuery asks a server for stores near a coordinate and returns one page of results through a
 * callback on the main thread. go always asks for page 1, using the pageSize and distance given to
 * the constructor. goInternal puts each request on a single background worker, so queued queries
 * run one at a time in the order they were submitted. The request in flight is kept in task so
 * that cancel can abort it from another thread. The handler receives a cancelled flag, the store
 * data map and any error.
 */
package com.ixrenix.apaas.vm.scene.storerecommendation

import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.BizHttpTask
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.Dispatcher
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

// 门店查询
class StoreQuery(
    url: String = "",
    private val pageSize: Int = 5,
    private val distance: Int = 500
) {

    /**
     * This is written on the worker thread and read by cancel on the caller's thread. It is null
     * when no request is in flight, so cancel only reaches the query that is currently running.
     */
    @Volatile
    private var task: BizHttpTask? = null

    /**
     * This default is replaced in init when the constructor url is not empty.
     */
    private var url = "https://api.example/openapi/100000/di/store/pageList"


    //当前环境名
    private  val envname:String by lazy {UserInfoDB.getLastLoginEntInfo()?.entName ?: ""}

    //用户租户
    private val tenantname:String = UserInfo.accountInfo?.tenantName ?:""

    /**
     * This runs after the property initializers above it, so a non-empty constructor url wins over
     * the default.
     */
    init {
        if (url.isNotEmpty()) this.url = url
    }


    // At most one worker runs queries in order; it ends once idle, so a discarded query keeps no thread.
    private val threadpool: ExecutorService =
        ThreadPoolExecutor(0, 1, 60L, TimeUnit.SECONDS, LinkedBlockingQueue<Runnable>())

    fun go(longitude: String, latitude: String, completeHandler: (Boolean, Map<String, Any>, Exception?) -> Unit) {
        // The distance is sent as a string, for example the default 500 becomes "500".
        goInternal(1, pageSize, longitude, latitude, "$distance", completeHandler)
    }


    private fun goInternal(
        pageIndex: Int,
        pageSize: Int,
        longitude: String,
        latitude: String,
        distance: String,
        completeHandler: (Boolean, Map<String, Any>, Exception?) -> Unit
    ) {
        threadpool.submit {
            val body = mutableMapOf<String, Any>(
                "sence" to "storerecommendation",
                "envname" to envname,
                "tenantname" to tenantname,
                "pageIndex" to pageIndex,
                "pageSize" to pageSize,
                "longitude" to longitude,
                "latitude" to latitude,
                "distance" to distance
            )
            val header = BizHttpHeader.makeHeader()
            try {

                task = BizHttpRequest.sendBizHttpRequest(url, header, BizHttpMethod.POST, body)
                // This blocks the worker until the response arrives, which holds back any queued
                // queries until then.
                val res = task!!.waitForResponse().toOKResult().dataRespMap()
                val code = res["__code__"].toString()
                val msg = res["__msg__"] as? String ?: ""
                val storeRes = res["data"] as? Map<String, Any> ?: emptyMap<String, Any>()

                // If __code__ is missing, toString gives "null", which is not "200", so
                // QueryException is thrown.
                if (code != "200") {
                    throw QueryException(code, msg)
                }
                Dispatcher.main { completeHandler.invoke(false,storeRes,null) }

            } catch (e: Exception) {
                Dispatcher.main {
                    // A cancelled query is reported as (true, empty map, null) rather than as an
                    // error.
                    if (e is BizHttpCancelException) {
                        completeHandler.invoke(true, emptyMap<String, Any>(), null)
                    }else {
                        completeHandler.invoke(false, emptyMap<String, Any>(), e)
                    }
                }
                // Cancellations are logged here too, together with the url, header and body.
                e.printStackTraceAndLog(mutableMapOf("url" to url, "header" to header, "body" to body))

            } finally {
                // The task is cleared on every path, so a later cancel finds nothing to abort.
                task = null
            }
        }
    }

    fun cancel() {
        task?.cancel()
    }

}
