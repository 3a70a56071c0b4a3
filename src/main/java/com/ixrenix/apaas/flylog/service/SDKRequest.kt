/*
 * Posts to the SDK backend through HttpClient. Setting requestAddress also passes the new value to
 * HttpClient.start. initSdk runs on WorkThread and answers through its callback, while
 * uploadFlylogThrow runs on ScheduleThread.
 */
package com.ixrenix.apaas.flylog.service

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.ScheduleThread
import com.ixrenix.apaas.flylog.utils.SelfRunnable
import com.ixrenix.apaas.flylog.utils.WorkThread
import com.ixrenix.apaas.flylog.utils.httprequest.HttpClient

object SDKRequest {
    var requestAddress: String = ""
        set(value) {
            field = value
            HttpClient.start(value)
        }

    fun initSdk(cb: (InitModel?) -> Unit) {
        WorkThread.execute(object : SelfRunnable {
            override val tag: String get() = "/api/sdk/init"
            override fun run() {
                try {
                    val res = HttpClient.post("/api/sdk/init", mapOf("appid" to AppInfo.appId))
                    // The model is non-null only when the response has a JSON body whose data is a
                    // JSON object. Otherwise the "empty config" throw is caught, and cb receives
                    // null.
                    val model = res.jsonObject?.let {
                        (res.getData() as? JsonObject)?.let {
                            Gson().fromJson(it, InitModel::class.java)
                        }
                    }
                    model?.let {
                        cb(it)
                    } ?: run {
                        throw Exception("empty config")
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    cb(null)
                }
            }
        })
    }

    fun uploadFlylogThrow(content: String) {
        ScheduleThread.execute({
            try {
                HttpClient.post("/api/sdk/uploadexception", content)
                // The lambda's Boolean goes back to ScheduleThread. An OutOfMemoryError also
                // yields true, the same as a successful post, while any other failure yields
                // false.
                true
            } catch (e: Throwable) {
                if (e is OutOfMemoryError) {
                    true
                } else {
                    e.printStackTrace()
                    false
                }
            }
        })
    }
}
