/*
 * Runs a foreground service that keeps an AppService running and publishes a SendMessage built on
 * it through a static instance reference. start() launches it, onCreate registers the instance and
 * posts the ongoing notification, and onStartCommand reuses or creates the AppService, calls its
 * start(), and builds SendMessage once. onDestroy clears the instance first, then stops and drops
 * both objects. getSendMessage() therefore returns null before the first onStartCommand and after
 * onDestroy.
 */
package com.ixrenix.apaas.servicese.developer.ui

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.util.Log

import androidx.core.app.NotificationCompat

import com.ixrenix.apaas.servicese.developer.AppService
import com.ixrenix.apaas.servicese.developer.SendMessage

/**
 * 开发者工具服务
 */
class DeveloperService : Service() {

    companion object {
        private const val TAG = "DeveloperService"
        private const val NOTIFICATION_ID = 1001
        private const val CHANNEL_ID = "developer_tools_channel"
        private const val CHANNEL_NAME = "开发者工具"

        /**
         * Volatile so that callers of getSendMessage on other threads see the value set in
         * onCreate and cleared in onDestroy.
         */
        @Volatile
        private var instance: DeveloperService? = null

        /**
         * 获取当前服务实例的 SendMessage，服务未运行时返回 null
         */
        fun getSendMessage(): SendMessage? {
            // Null-safe on both levels: there is no instance while the service is down, and no
            // sendMessage between onCreate and the first onStartCommand.
            return instance?.sendMessage
        }

        fun start(context: Context) {
            val intent = Intent(context, DeveloperService::class.java)
            // From API 26, startForegroundService obliges the service to call startForeground soon
            // after starting, which onCreate does.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(intent)
            } else {
                context.startService(intent)
            }
        }

        fun stop(context: Context) {
            val intent = Intent(context, DeveloperService::class.java)
            context.stopService(intent)
        }
    }

    /**
     * Both are created lazily in onStartCommand; sendMessage wraps appService, so it must be built
     * after it.
     */
    private var appService: AppService? = null
    private var sendMessage: SendMessage? = null

    /**
     * Binding is not supported; the service is only started and stopped.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onCreate() {
        super.onCreate()
        instance = this
        // The channel must exist before startForeground on API 26+, because the notification is
        // posted to CHANNEL_ID.
        createNotificationChannel()
        // 立即启动前台服务并显示通知
        startForeground(NOTIFICATION_ID, buildNotification())
        Log.d(TAG, "DeveloperService onCreate")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Log.d(TAG, "DeveloperService onStartCommand")
        // 每次启动都更新前台通知
        startForeground(NOTIFICATION_ID, buildNotification())
        // Repeated start() calls reuse the same AppService, but its start() is invoked again on
        // each command.
        if (appService == null) {
            appService = AppService()
        }
        appService?.start()

        if (sendMessage == null) {
            // The !! relies on appService having been assigned just above.
            sendMessage = SendMessage(appService!!)
        }

        // START_STICKY lets the system recreate the service after it is killed, with a null
        // intent, which this method never reads.
        return START_STICKY
    }

    override fun onDestroy() {
        Log.d(TAG, "DeveloperService onDestroy")
        // Cleared before teardown so that getSendMessage stops handing out this service's objects.
        instance = null
        appService?.stop()
        appService = null
        sendMessage = null // 释放 SendMessage
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        // Channels exist only from API 26; on older versions NotificationCompat ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(
                CHANNEL_ID,
                CHANNEL_NAME,
                NotificationManager.IMPORTANCE_LOW // 低优先级，不打扰用户
            ).apply {
                description = "开发者模式调试工具"
                setShowBadge(false)
            }
            val notificationManager = getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    private fun buildNotification(): Notification {
        // 点击通知跳转到开发者设置页面
        val intent = Intent().apply {
            // The activity is named by a string, so a rename of that class is not caught at
            // compile time.
            setClassName(packageName, "com.ixrenix.quarora.apaas.ui.activity.DeveloperSettingActivity")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        // Request code 0 with FLAG_UPDATE_CURRENT makes each rebuild update the same
        // PendingIntent; API 31+ requires an explicit mutability flag.
        val pendingIntent = PendingIntent.getActivity(
            this,
            0,
            intent,
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("开发者模式已经开启")
            .setContentText("通过全链路连接或点击本消息获得更多操作")
            .setSmallIcon(android.R.drawable.ic_menu_manage)
            .setContentIntent(pendingIntent)
            .setOngoing(true) // 常驻通知，无法滑动删除
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }
}
