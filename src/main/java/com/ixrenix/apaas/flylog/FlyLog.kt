/*
 * Sets up one FlyLogServer, then accepts probes, turns them into log entries and hands them to
 * that server. init runs once: it records the client version, adds an init probe, fetches remote
 * settings that can switch logging off, and starts a ten-minute heartbeat. sendProbe builds and
 * adds an entry on the calling thread. sendProbeAsync builds the probe on the caller but runs make
 * and addLog on WorkThread. Both skip work while Config.isEnable is false. Any failure becomes a
 * FlyLogThrowProbe, which sendInternalProe serializes on ScheduleThread and sends straight to the
 * server.
 */
package com.ixrenix.apaas.flylog

import android.content.Context
import com.google.gson.Gson
import com.ixrenix.apaas.flylog.probe.AccountProbe
import com.ixrenix.apaas.flylog.probe.FlyLogThrowProbe
import com.ixrenix.apaas.flylog.probe.IProbe
import com.ixrenix.apaas.flylog.probe.InitProbe
import com.ixrenix.apaas.flylog.probe.HBProbe
import com.ixrenix.apaas.flylog.probe.Probe
import com.ixrenix.apaas.flylog.service.SDKRequest
import com.ixrenix.apaas.flylog.utils.AddLogException
import com.ixrenix.apaas.flylog.utils.AppInfo
import com.ixrenix.apaas.flylog.utils.ApplicationContext
import com.ixrenix.apaas.flylog.utils.SPHelper
import com.ixrenix.apaas.flylog.utils.ScheduleThread
import com.ixrenix.apaas.flylog.utils.SelfRunnable
import com.ixrenix.apaas.flylog.utils.WorkThread
import com.ixrenix.apaas.flylogserver.FlyLogServer
import com.ixrenix.apaas.flylogserver.LogConfig
import java.util.Timer
import java.util.TimerTask

object FlyLog {

    /**
     * PublishedApi lets the public inline functions below reach this internal field from callers'
     * inlined code.
     */
    @PublishedApi
    internal val flylogServer: FlyLogServer = FlyLogServer()

    /**
     * 是否输出控制台日志 默认开启
     */
    var consolePrintLog: Boolean = true

    /**
     * Once set, later init calls return at once, so the server, callbacks and timer are set up one
     * time only.
     */
    private var inited = false

    fun init(
        context: Context,
        project: String,
        logstore: String
    ) {
        if (inited) return
        inited = true
        ApplicationContext.setContext(context.applicationContext)
        val config = LogConfig().apply {
            this.printInnerLog = false
            logDir = context.filesDir.toString()
            endpoint = "https://log.example/?project=apaas_app"
        }
        // Errors the server reports about itself are wrapped as throw probes and sent back through
        // sendInternalProe.
        flylogServer.receiveInnerLog { code, msg ->
            sendInternalProe(FlyLogThrowProbe(msg!!))
        }
        flylogServer.init(config)
        // Runs before the init probe is made, so any install keys it clears are already gone when
        // that entry is built.
        checkReinstall()
        flylogServer.addLog(InitProbe().make())
        SDKRequest.requestAddress = Config.address
        SDKRequest.initSdk{

            // A null result leaves Config.isEnable unchanged, which is true unless set elsewhere.
            if (it == null) {
                return@initSdk
            }

            Config.isEnable = it.enable

            if(!it.enable){
                return@initSdk
            }
        }

        // 600000 ms is ten minutes: the first heartbeat fires ten minutes after init, then every
        // ten minutes. Each tick rechecks isEnable, so a remote disable stops heartbeats without
        // cancelling the timer.
        val timer = Timer()
        timer.schedule(object : TimerTask() {
            override fun run() {
                if (!Config.isEnable) {
                    return
                }
                ScheduleThread.execute({
                    flylogServer.sendLog(HBProbe(flylogServer.lastWaitTime).make())
                })
            }
        }, 600000, 600000)
    }

    fun setAccountProbe(accountProbe: AccountProbe) {
        AccountProbe.info = accountProbe
    }

    /**
     * Returns null if no probe was set, if the stored one is not a T, or if the cast throws, which
     * is reported.
     */
    fun <T : AccountProbe?> getAccountProbe(): T? {
        try {
            return AccountProbe.info as? T?
        } catch (t: Throwable) {
            sendInternalProe(FlyLogThrowProbe(t))
        }
        return null
    }

    /**
     * addLog returning false is turned into AddLogException so that it is reported through the
     * catch, like any exception from probe() or make().
     */
    inline fun sendProbe(probe: () -> IProbe) {
        try {
            if (!Config.isEnable) {
                return
            }
            val info = probe().make()

            if (!flylogServer.addLog(info)) {
                throw AddLogException(info)
            }
        } catch (t: Throwable) {
            sendInternalProe(FlyLogThrowProbe(t))
        }
    }

    inline fun sendProbeAsync(crossinline probe: () -> IProbe) {
        try {
            if (!Config.isEnable) {
                return
            }
            // probe() runs here on the calling thread; only make and addLog are deferred to
            // WorkThread.
            val tmp = probe()
            WorkThread.execute(object : SelfRunnable {
                override val tag: String get() {
                    // Probe instances get a tag such as "123456-log" from epochNanos and type; any
                    // other IProbe gets an empty tag.
                    return if (tmp is Probe) {
                        "${tmp.epochNanos}-${tmp.type}"
                    } else ""
                }

                override fun run() {
                    try {
                        val info = tmp.make()
                        if (!flylogServer.addLog(info)) {
                            throw AddLogException(info)
                        }
                    } catch (t: Throwable) {
                        sendInternalProe(FlyLogThrowProbe(t))
                    }
                }
            })
        } catch (t: Throwable) {
            sendInternalProe(FlyLogThrowProbe(t))
        }
    }

    /**
     * An empty stored version means first run: store the current one. A different version, say
     * stored "1.0" and current "1.1", removes installId and firstInstall and stores "1.1". A
     * matching version changes nothing.
     */
    private fun checkReinstall() {
        try {
            val clientVer = AppInfo.clientVer
            val clientVer2 = SPHelper.getString(spName, spkey_clientVer, "")
            if (clientVer2.isEmpty()) {
                SPHelper.putString(spName, spkey_clientVer, clientVer)
            } else if (clientVer2 != clientVer) {
                SPHelper.put(spName) {
                    it.remove(spKey_installId)
                    it.remove(spKey_firstInstall)
                    it.putString(spkey_clientVer, clientVer)
                }
            }
        } catch (t: Throwable) {
            sendInternalProe(FlyLogThrowProbe(t))
        }
    }

    @PublishedApi
    internal fun sendInternalProe(probe: FlyLogThrowProbe) {
        ScheduleThread.execute({
            var json = ""
            try {
                json = Gson().toJson(probe.make())
            } catch (t: Throwable) {
                try {
                    json = Gson().toJson(FlyLogThrowProbe(t).make())
                } catch (t: Throwable) {
                    return@execute true
                }
            }
            if (json.isEmpty()) {
                return@execute true
            }
            ScheduleThread.execute({
                flylogServer.sendLog(json)
            }, {})
            true
        })
    }

}
