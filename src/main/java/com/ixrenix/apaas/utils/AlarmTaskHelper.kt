/*
 * Runs repeating callbacks on exact alarms. add wraps a runnable in a Task and stores it in tasks
 * by requestCode. The Task's PendingIntent broadcasts BROADCAST_ACTION with that code as "tag".
 * The receiver is registered when the object is first used. It looks up the task, runs it, and
 * sets the next alarm one period later. This chain continues until remove deletes the task and
 * cancels its alarm. Without exact-alarm permission, setupPeriod sets no alarm, so the task never
 * runs.
 */
package com.ixrenix.apaas.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import java.util.concurrent.ConcurrentHashMap

object AlarmTaskHelper {
    class AlarmTaskExecutor : BroadcastReceiver(){
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) {
                return
            }
            var tag = intent.getIntExtra("tag", 0)
            // 0 is the default when the extra is missing, so those broadcasts are ignored.
            if (tag == 0) {
                return
            }
            // A broadcast arriving after remove finds no task, which ends the chain.
            val task = tasks[tag] ?: return
            task.runnable()
            // The next alarm is measured from when the runnable finishes, not from the previous
            // deadline.
            setupPeriod(task)
        }
    }
    class Task(val period:Long, val runnable:()->Unit) {
        /**
         * The map key is the runnable's hashCode. Adding the same runnable again replaces its map
         * entry and reuses the same PendingIntent through FLAG_UPDATE_CURRENT, so its alarm is
         * reset rather than doubled.
         */
        val requestCode:Int = runnable.hashCode()
        val pendingIntent:PendingIntent
        init {
            val intent = Intent()
            intent.putExtra("tag", requestCode)
            intent.action = BROADCAST_ACTION
            // Setting the package restricts the broadcast to this app.
            intent.`package` = ApplicationContext.getContext().packageName
            pendingIntent = PendingIntent.getBroadcast(ApplicationContext.getContext(), requestCode, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }
    private val BROADCAST_ACTION = AlarmTaskHelper::class.java.name
    private val alarmTaskExecutor = AlarmTaskExecutor()
    private val tasks = ConcurrentHashMap<Int, Task>()

    init {
        ApplicationContext.getContext().registerReceiver(alarmTaskExecutor, IntentFilter(BROADCAST_ACTION))
    }

    //判读设备是否有SCHEDULE_EXACT_ALARM权限
    fun hasAlarmPermissions():Boolean {
        val alarmManager = ApplicationContext.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // Before Android 12 (S) there is no exact-alarm permission to check, so this returns true.
        return if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) alarmManager.canScheduleExactAlarms() else true
    }

    //要求用户打开SCHEDULE_EXACT_ALARM权限
    fun requireAlarmPermission() {
        val uri = Uri.parse("package:${ApplicationContext.getContext().packageName}")
        val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, uri)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
        ApplicationContext.getContext().startActivity(intent)
    }

    fun add(period:Long, runnable:()->Unit):Int {
        val task = Task(period, runnable)
        // The returned requestCode is the value to pass to remove.
        tasks[task.requestCode] = task
        setupPeriod(task)
        return task.requestCode
    }

    fun remove(requestCode:Int) {
        val task = tasks.remove(requestCode) ?: return
        val alarmManager = ApplicationContext.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(task.pendingIntent)
    }

    private fun setupPeriod(task:Task) {
        val period = task.period
        val pendingIntent = task.pendingIntent
        val alarmManager = ApplicationContext.getContext().getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // period is in milliseconds of elapsed realtime. For example, elapsedRealtime 10000 with
        // period 60000 gives a deadline of 70000. The alarm wakes the device even in idle mode.
        val deadLine = SystemClock.elapsedRealtime() + period
        if (hasAlarmPermissions()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, deadLine, pendingIntent)
        }
    }
}
