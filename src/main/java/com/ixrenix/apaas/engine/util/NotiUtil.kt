/*
 * Returns the ID of a notification channel to post under. On Android 8.0 (API 26) and later,
 * createNotiID first registers the channel through the private helper, with high importance, a
 * blue light and private lock-screen visibility. On older versions it returns the ID unchanged.
 */
package com.ixrenix.apaas.engine.util

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.graphics.Color
import android.os.Build

/**
 * 推送
 */
class NotiUtil {
    companion object {

        /**
         * 创建通道ID
         *
         * @param context   上下文
         * @param notifyID  通道ID
         * @param notifyName 渠道名称
         */
        fun createNotiID(context: Context, notifyID: String, notifyName: String): String {

            // NotificationChannel only exists from API 26, so older devices skip creation, but
            // callers get the same ID back on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return createNotificationChannel(context, notifyID, notifyName)
            }
            return notifyID
        }

        /**
         * android 8.0 创建渠道
         *
         * @param context   上下文
         * @param channelId 渠道ID
         * @param channelName 渠道名称
         * @returns 渠道ID
         */
        private fun createNotificationChannel(context: Context, channelId: String, channelName: String): String {
            val channel =
                NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            channel.setLightColor(Color.BLUE)
            // VISIBILITY_PRIVATE shows these notifications on a secure lock screen with their
            // content hidden.
            channel.lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            val systemService = context.getSystemService(Context.NOTIFICATION_SERVICE)
            (systemService as NotificationManager).createNotificationChannel(channel)

            return channelId
        }
    }
}
