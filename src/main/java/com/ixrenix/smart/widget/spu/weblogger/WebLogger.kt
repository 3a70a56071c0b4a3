/*
 * Sends log records through a FlyLogServer that is configured once, on first use of the object, to
 * keep logs in a "module" folder under the app's files directory. Each record is turned into JSON
 * and added on a single background thread.
 */
package com.ixrenix.smart.widget.spu.weblogger

import com.google.gson.Gson
import com.ixrenix.apaas.flylogserver.FlyLogServer
import com.ixrenix.apaas.flylogserver.LogConfig
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.utils.appendPathComponet

import java.util.concurrent.Executors

/**
 * 用于上报日志
 */
internal object WebLogger {

    private val threadpool = Executors.newSingleThreadExecutor()

    private val flyLogServer: FlyLogServer

    init {
        val config = LogConfig()
        config.printInnerLog = false
        config.logDir = appendPathComponet(appFilesDirPath(), "module")
        config.endpoint = "https://log.company.example/?project=app_module"
        flyLogServer = FlyLogServer()
        flyLogServer.init(config)
    }

    fun sendLog(content: Map<String, Any?>) {
        // One worker thread keeps records in submission order. Serialization or add errors are
        // caught and logged on that thread and never reach the caller.
        threadpool.submit {
            try {
                val jsonString = Gson().toJson(content)
                flyLogServer.addLog(jsonString)
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }
        }
    }
}
