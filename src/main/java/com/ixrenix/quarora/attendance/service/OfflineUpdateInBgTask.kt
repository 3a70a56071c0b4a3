/*
 * Runs a background job that refreshes offline data about once a minute. onStartCommand drops any
 * receiver from an earlier start, registers a DataExecutor for a private broadcast action and arms
 * an alarm. Each alarm delivery runs refreshOfflineDatas and then arms the next alarm, so the loop
 * keeps going until onDestoryTask unregisters the receiver and cancels the pending intent. If
 * AlarmTaskHelper.hasAlarmPermissions() is false, no alarm is set and the loop ends after the
 * current tick. The refresh is skipped when the current account's latest app-state record has
 * state "3001" and is more than an hour old.
 */
package com.ixrenix.quarora.attendance.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.util.Log

import com.ixrenix.apaas.app.QuaroraApplication
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.engine.service.IEngineServiceTask
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.AlarmTaskHelper
import com.ixrenix.quarora.daemon.location.model.AppStateMonitorDao
import com.ixrenix.quarora.database.BaseDataSqliteHelper

class OfflineUpdateInBgTask : IEngineServiceTask {

    /**
     * Set on every start; the isInitialized check below guards the first start, when there is
     * nothing to unregister yet.
     */
    private lateinit var receiver: BroadcastReceiver
    private val BROADCAST_ACTION = "com.ixrenix.apaas.EngineTaskService.OfflineUpdateInBgTask"
    /**
     * The same request code and action are used on every call, so getBroadcast with
     * FLAG_UPDATE_CURRENT returns a matching PendingIntent, and cancel in stopTimer removes
     * whatever alarm is pending.
     */
    private val PENDING_ID = 0x1110
    /**
     * In milliseconds: 1000 * 60 = 60000, so one minute between ticks.
     */
    private val INTERVAL = 1000 * 60
    private var duration = 1
    private var pIntent: PendingIntent? = null

    override fun onStartCommand(context: Context, data: Intent?) {
        //初始化一个 1；
        duration = 1
        // The old receiver is unregistered first so that a repeated start does not leave two
        // receivers on the same action, each running a refresh and arming an alarm per tick.
        if (this::receiver.isInitialized) {
            try {
                context.unregisterReceiver(receiver)
            } catch (ex: Exception) {
                Log.d("OfflineUpdateInBgTask", "receiver not registered :${ex.message}")
            }
        }
        receiver = DataExecutor()
//        注册定时执行广播接受器
        context.registerReceiver(receiver, IntentFilter(BROADCAST_ACTION))
        startTimer(context)
    }

    /**
     * Inner so it can reach the outer task's refreshOfflineDatas and startTimer.
     */
    inner class DataExecutor : BroadcastReceiver() {
        /**
         * setExactAndAllowWhileIdle fires only once, so the alarm is armed again on each delivery.
         */
        override fun onReceive(context: Context, data: Intent?) {
            Log.d("OfflineUpdateInBgTask", "engine service receive task:")
            refreshOfflineDatas()
            // 开启下次执行的定时器
            startTimer(context)
        }
    }

    private fun startTimer(context: Context) {
        //设置时间间隔
        val intent = Intent()
        intent.action = BROADCAST_ACTION
        // Setting the package keeps delivery of this broadcast inside the app.
        intent.`package` = context.packageName
        pIntent = PendingIntent.getBroadcast(
            context,
            PENDING_ID,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        Log.d(
            "OfflineUpdateInBgTask",
            "engine service start timer: ${SystemClock.elapsedRealtime() + INTERVAL}"
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        pIntent?.let {
            if (AlarmTaskHelper.hasAlarmPermissions()) {
                // ELAPSED_REALTIME_WAKEUP counts time since boot, including sleep, and wakes the
                // device; with elapsedRealtime at 5000000 the alarm fires at 5060000.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + INTERVAL,
                    it
                )
            }
        }
    }

    private fun refreshOfflineDatas() {
        // 最近一次记录为同步数据且距今已超过一个小时则不更新离线数据，否则更新离线数据
        try {
            val appDao =
                BaseDataSqliteHelper.getInstance(QuaroraApplication.instance.applicationContext)
                    .appStateMonitorDao
            val query = appDao.queryBuilder()
                .where(AppStateMonitorDao.Properties.Mbcode.eq(UserInfo.accountInfo?.mbCode))
                .orderDesc(AppStateMonitorDao.Properties.Timestamp)
                .limit(1)
                .build()
            val queryLogs = query.list()
            // For example, a latest "3001" record at time T with TrueTime now at T + 3600001 ms
            // returns without refreshing, while at T + 3600000 the refresh still runs.
            if (queryLogs.size != 0 && queryLogs[0].state == "3001") {
                val timeStamp = TrueTimeService.getTime() //ms
                if (timeStamp - queryLogs[0].timestamp.toLong() > 3600000L) {
                    return
                }
            }
        } catch (e: Exception) {
            // A failed query or time lookup does not stop the refresh; control falls through to
            // the update below.
            e.printStackTrace()
        }
        OfflineData.updateOfflineDataByInterval()
    }

    override fun onDestoryTask(context: Context) {
        stopTimer(context)
    }

    private fun stopTimer(context: Context) {
        try {
            // The receiver is unregistered before the alarm is cancelled. If unregistering throws,
            // the cancel is skipped because both steps share the try.
            context.unregisterReceiver(receiver)
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            pIntent?.let { alarmManager.cancel(it) }
        } catch (ex: Exception) {
            Log.d("OfflineUpdateInBgTask", "pIntent maybe null :${ex.message}")
        }
    }
}
