/*
 * Manages the engine's keep-alive tasks: it saves task entries through EngineTaskDB, starts or
 * stops EngineTaskService, and asks the user for alarm and notification permissions. Tasks must be
 * added before startEngineService is called, because the service is only launched while the stored
 * task list is non-empty and notifications are enabled. The permission checks show a TipDialog on
 * a live Activity. The notification prompt is limited to once per calendar day by a timestamp
 * saved in SPHelper. Service lifecycle records are read from the same EngineTaskDB by app code and
 * a time limit, and can then be marked as read.
 */
package com.ixrenix.apaas.engine.service

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.util.Log

import androidx.core.app.NotificationManagerCompat

import com.ixrenix.apaas.engine.service.sdb.EngineServiceLifeRecord
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.engine.service.sdb.SubTaskBean
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.AlarmTaskHelper
import com.ixrenix.apaas.utils.DateFormat
import com.ixrenix.apaas.utils.formatTimestamp
import com.ixrenix.apaas.utils.DeviceUtil
import com.ixrenix.apaas.utils.SPHelper
import com.ixrenix.apaas.widget.TipDialog

import java.util.Calendar
import java.util.Date

/**
 *
 * EngineTaskManager
 *
 *@className : com.ixrenix.apaas.engine.service.EngineTaskManager
 *@description :引擎服务保活任务管理
 *
 */
object EngineTaskManager {
    /**
     * Request code passed to startActivityForResult when opening notification settings, so the
     * calling Activity can match the result in onActivityResult.
     */
    const val NOTI_PERMISSION_REQ_CODE = 4113

    private const val NOTI_PERMISSION_REQ_SP = "NOTI_PERMISSION_REQ_SP"


    /**
     * Builds the SubTaskBean behind every public add overload; a null desc leaves the bean's own
     * default description untouched.
     */
    private fun addETask(name: String, clazz: String, desc: String?, isSingleton: Boolean) {
        SubTaskBean().let {
            it.taskName = name
            it.taskClass = clazz
            if (desc != null) {
                it.taskDesciption = desc
            }
            it.createdTime = TrueTimeService.getTrueTime()
            // Singleton entries go to addSingletonTask, which the public wrapper documents as
            // skipping tasks that were already added.
            if (isSingleton) {
                EngineTaskDB.addSingletonTask(it)
            } else {
                EngineTaskDB.addTask(it)
            }
        }
    }

    /**
     * 添加要执行的引擎服务任务
     * name:任务名称
     * taskClazz:引擎服务接口实现
     * desc:任务描述
     */
    fun <T> addETask(name: String, taskClazz: Class<T>, desc: String?)
            where T : IEngineServiceTask {
        // Only the fully qualified class name string is stored, not the Class object.
        addETask(name, taskClazz.name, desc, isSingleton = false)
    }

    fun <T> addETask(name: String, taskClazz: Class<T>)
            where T : IEngineServiceTask {
        // Passes "" rather than null, so the stored description is explicitly set to empty instead
        // of keeping the bean default.
        addETask(name, taskClazz, "")
    }

    /**
     * 添加要执行的引擎服务任务,如果添加过则不添加
     * name:任务名称
     * taskClazz:引擎服务接口实现
     * desc:任务描述
     */
    fun <T> addSingletonETask(name: String, taskClazz: Class<T>, desc: String?)
            where T : IEngineServiceTask {
        addETask(name, taskClazz.name, desc, isSingleton = true)
    }

    fun <T> addSingletonETask(name: String, taskClazz: Class<T>)
            where T : IEngineServiceTask {
        addSingletonETask(name, taskClazz, "")
    }

    /**
     * 清空预设引擎服务任务
     */
    fun cleaETasks() {
        // After this, startEngineService does nothing until new tasks are added, because
        // startService needs a non-empty task list.
        EngineTaskDB.deleteAll()
    }

    /**
     * 获取当前引擎任务
     */
    fun getCurrentETasks(): MutableList<SubTaskBean> {
        return EngineTaskDB.getTasks()
    }

    /**
     * 启动引擎服务 data:服务启动传递参数,可以传递预设引擎服务任务的参数,由任务自己处理
     */
    fun startEngineService(context: Activity, data: Bundle?) {
        // With notifications disabled the call returns silently without starting anything;
        // checkNotificationPermission is the path that prompts the user.
        if (NotificationManagerCompat.from(context.applicationContext).areNotificationsEnabled()) {
            startService(context, data)
        }
    }

    private fun startService(context: Activity, data: Bundle?) {
        // An empty task list means no service is started.
        if (getCurrentETasks().isNotEmpty()) {
            val intent = Intent(context, EngineTaskService::class.java)
            if (data != null) {
                intent.putExtras(data)
            }
            // From API 26 a background start must use startForegroundService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }
    }

    /**
     * 停止引擎服务
     */
    fun stopEngineService(context: Context) {
        // Stopping works by broadcasting the service's stop action rather than calling
        // stopService, so it only takes effect if a receiver handles that action.
        val intent = Intent(EngineTaskService.STOP_SERVICE_ACTION)
        context.sendBroadcast(intent)
    }

    /**
     * 检查是否有闹钟的调度权限
     */
    fun checkAlarmSchedulePermission(context: Activity): Boolean {
        // A finishing or destroyed Activity gets no dialog and the method returns false.
        if (!context.isFinishing && !context.isDestroyed) {
            if (!AlarmTaskHelper.hasAlarmPermissions()) {
                TipDialog.showAsk(
                    context, "'${DeviceUtil.getAppName(context)}'请求对闹钟提醒权限进行授权,以正常使用应用功能"
                ) { val type = this
                    Log.d(this@EngineTaskManager::class.java.simpleName, "$type  position has been clicked")
                    AlarmTaskHelper.requireAlarmPermission()
                }
            } else {
                return true
            }
        }
        return false
    }

    fun checkNotificationPermission(context: Activity): Boolean {
        if (!context.isFinishing && !context.isDestroyed) {
            // Current epoch milliseconds as a string, the same format saved below, so both values
            // go through the same formatTimestamp day comparison.
            val currTime = Date().time.toString()
            val passYMd = currTime.formatTimestamp(DateFormat.yMd)
            val lastReqTime =
                SPHelper.getString("default", NOTI_PERMISSION_REQ_SP, "")
            if (!NotificationManagerCompat.from(context.applicationContext)
                    .areNotificationsEnabled()
            ) {
                // 每天最多提示一次
                if (TextUtils.isEmpty(lastReqTime) || lastReqTime!!.formatTimestamp(DateFormat.yMd) != passYMd) {
                    // The timestamp is saved before the dialog appears, so dismissing the dialog
                    // still counts as today's one prompt.
                    SPHelper.putString(
                        "default", NOTI_PERMISSION_REQ_SP, Date().time.toString()
                    )
                    TipDialog.showAsk(
                        context, "'${DeviceUtil.getAppName(context)}'请求对通知权限进行授权,以正常使用应用功能"
                    ) { val type = this
                        Log.d(this@EngineTaskManager::class.java.simpleName, "$type  position has been clicked")
                        jumpToNotiPermissionSetting(context, type)
                    }
                }
            } else {
                return true
            }
        }
        return false
    }

    private fun jumpToNotiPermissionSetting(context: Activity, type: TipDialog.ButtonType): Int {
        // Only the positive button opens settings; any other button just returns 0.
        if (type == TipDialog.ButtonType.POSITIVE) {
            try {
                val localIntent = Intent()
                // 26 is API level O, where the public Settings constants exist; older releases use
                // the raw action and extra strings.
                if (Build.VERSION.SDK_INT >= 26) {
                    localIntent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS
                    localIntent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                    localIntent.putExtra(
                        "app_uid", context.applicationInfo.uid
                    )
                } else {
                    localIntent.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    localIntent.putExtra("app_package", context.packageName)
                    localIntent.putExtra("app_uid", context.applicationInfo.uid)
                }
                context.startActivityForResult(localIntent, NOTI_PERMISSION_REQ_CODE)
            } catch (e: Exception) {
                e.printStackTrace()
                val localIntent = Intent()
                localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
                localIntent.data = Uri.fromParts("package", context.packageName, null)
                context.startActivityForResult(localIntent, NOTI_PERMISSION_REQ_CODE)
            }
        }
        return 0
    }

    /**
     * 获取服务生命周期状态记录
     */
    fun getServiceLifecycleRecord(mbCode: String): MutableList<EngineServiceLifeRecord> {
        return getServiceLifecycleRecForExpiredTask(mbCode, -1)
    }

    fun getServiceLifecycleRecForExpiredTask(mbCode: String): MutableList<EngineServiceLifeRecord> {
        return getServiceLifecycleRecForExpiredTask(mbCode, -1)
    }

    /**
     * 获取超过${targetTime}前的引擎服务运行的状态记录
     * mbCode:移动应用编码
     * targetTime:过期时间,-1 时使用默认时间
     */
    fun getServiceLifecycleRecForExpiredTask(
        mbCode: String, targetTime: Long
    ): MutableList<EngineServiceLifeRecord> {
        // -1 is the sentinel for "use the default". The default is a fixed calendar point built
        // with set(year, month, day), which keeps the current time of day.
        val requestTm = if (targetTime == -1L) {
            Calendar.getInstance().run {
                set(2020, 1, 1)
                timeInMillis
            }
        } else targetTime
        return EngineTaskDB.getServiceStateRecord(mbCode, requestTm)
    }

    /**
     * Hands the records back to EngineTaskDB to be marked as read.
     */
    fun setServiceLifecycleRecReaded(list: List<EngineServiceLifeRecord>) {
        EngineTaskDB.setStateRecordReaded(list)
    }
}
