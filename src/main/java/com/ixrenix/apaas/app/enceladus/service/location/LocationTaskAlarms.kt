// The alarms that drive the persistent-location receivers: sampling (TaskPersistentLocReceiver) and upload (TaskUploadReceiver).
package com.ixrenix.apaas.app.enceladus.service.location

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import com.ixrenix.apaas.app.enceladus.service.location.record.LocationConfigBean
import com.ixrenix.apaas.utils.ApplicationContext

object LocationTaskAlarms {
    private fun pending(receiver: Class<*>): PendingIntent {
        val context = ApplicationContext.getContext()
        return PendingIntent.getBroadcast(context, receiver.name.hashCode(), Intent(context, receiver),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
    }

    private fun alarmManager() =
        ApplicationContext.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager

    fun cancelPersistentLocTaskAlarm() = alarmManager().cancel(pending(TaskPersistentLocReceiver::class.java))

    fun cancelUploadTaskAlarm() = alarmManager().cancel(pending(TaskUploadReceiver::class.java))

    /** Sampling every config period (minutes, 3 when unset), the upload alarm at the same pace. */
    fun restartMainTaskAlarm(config: LocationConfigBean) {
        val period = (config.period?.trim()?.toIntOrNull() ?: 3) * 60_000L
        val first = System.currentTimeMillis() + period
        alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, first, period, pending(TaskPersistentLocReceiver::class.java))
        alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, first, period, pending(TaskUploadReceiver::class.java))
    }
}
