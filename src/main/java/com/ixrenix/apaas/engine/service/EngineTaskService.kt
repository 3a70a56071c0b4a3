/*
 * Runs a long-lived Android service that, on each start command, records the start, shows a
 * notification (in the foreground only when ActivityRecord.isInBG is false), starts the task
 * classes listed by EngineTaskManager, binds to EngineGuardianService and schedules a stop alarm.
 * Each task is created by reflection off the main thread, then started and destroyed only through
 * messages posted to one HandlerThread, so its callbacks run one at a time in posting order.
 * runningTask, guarded by its own monitor, keeps one task per name and drops new tasks once
 * tasksStopped is set. A StopServiceReceiver triggered by the alarm unbinds and calls stopSelf,
 * after which onDestroy releases the receiver, binding, tasks and thread.
 */
package com.ixrenix.apaas.engine.service

import android.app.AlarmManager
import android.app.PendingIntent
import android.app.Service
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import com.ixrenix.apaas.engine.IEngineGuardianServiceAIDL
import com.ixrenix.apaas.engine.IEngineTaskServiceAIDL
import com.ixrenix.apaas.engine.R
import com.ixrenix.apaas.engine.service.sdb.EngineTaskDB
import com.ixrenix.apaas.engine.util.NotiUtil
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.loginmodule.exception.UserInfoMissingException
import com.ixrenix.apaas.utils.AlarmTaskHelper
import com.ixrenix.apaas.utils.DateUtil
import com.ixrenix.apaas.widget.ActivityRecord
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

class EngineTaskService : Service() {

    /**
     * True only while a bindService call has succeeded; it is read and cleared under the service's
     * monitor by both the receiver and onDestroy, so unbindService runs at most once per
     * successful bind.
     */
    private var isConnected = false
    /**
     * Created together with handlerThread on the first onStartCommand; every task start and
     * destroy is posted here.
     */
    private lateinit var handler: Handler
    private lateinit var handlerThread:HandlerThread
    /**
     * Keyed by taskName; a LinkedHashMap keeps the order in which names were first added, which is
     * the order stopEngineTasks posts destroy calls.
     */
    private val runningTask = LinkedHashMap<String,IEngineServiceTask>()
    /**
     * Set once in stopEngineTasks and never reset, so coroutines from execEngineTasks that finish
     * late cannot start a task after the service began stopping.
     */
    private var tasksStopped = false
    /**
     * Used as the foreground notification id by both onCreate and onStartCommand, so both calls
     * refer to the same notification.
     */
    private val TASK_ID=android.R.attr.cacheColorHint
    private val NOTI_ID="com.ixrenix.apaas"
    private val NOTI_NAME="EngineTaskService"
    private val AUTO_STOP_SERVICE_REQ_CODE=11111;

    companion object {
        /**
         * Shared by the receiver's IntentFilter and the alarm's broadcast Intent; the two must
         * match for the alarm to reach the receiver.
         */
        @JvmStatic
        val STOP_SERVICE_ACTION = "stopEngineService"
    }

    //broadcast receiver to stop service
    private var stopServiceSelf: BroadcastReceiver? = StopServiceReceiver()

    /**
     * Unbinds the guardian if bound, then calls stopSelf, which ends the service regardless of how
     * many start commands it got; onDestroy does the rest of the cleanup.
     */
    private inner class StopServiceReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            Log.d("EngineTaskService", "stop myself")
            synchronized(this@EngineTaskService) {
                if (isConnected) {
                    this@EngineTaskService.unbindService(connection)
                    isConnected = false
                }
            }
            this@EngineTaskService.stopSelf()
        }
    }

    //engine guardian service connection
    private val connection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            Log.d("test_binder", name?.className + " onServiceDisconnected")
        }

        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            IEngineGuardianServiceAIDL.Stub.asInterface(service)
            Log.d("test_binder", name?.className + " onServiceConnected")
        }

    }

    //engine service binder
    private val binder = object : IEngineTaskServiceAIDL.Stub() {
        // Parses the account JSON of the last login record and returns its mbCode. If there is no
        // login record, the UserInfoMissingException is swallowed and an empty string is returned;
        // other exceptions are not caught.
        override fun getUserMbcode(): String {
            var userMbcode=""
            try {
                userMbcode = AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr)).mbCode
            }catch (e:UserInfoMissingException){}
            return userMbcode;
        }

        override fun basicTypes(
            anInt: Int,
            aLong: Long,
            aBoolean: Boolean,
            aFloat: Float,
            aDouble: Double,
            aString: String
        ) {
        }
    }

    /**
     * Every client gets the same binder instance.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return binder
    }

    override fun onCreate() {
        super.onCreate()
        val pendingIntent: PendingIntent =
            Intent(
                this,
                Class.forName(
                    "com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity"
                )
            ).let {
                PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }

        val builder =
            NotificationCompat.Builder(this, NotiUtil.createNotiID(this, NOTI_ID, NOTI_NAME))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_noti_small)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getString(R.string.service_working_hint))
                .setContentIntent(pendingIntent)
                .build()

        Log.d(NOTI_NAME, "engine service has start")

        try {
            // The service only enters the foreground when ActivityRecord.isInBG is false; a
            // failing startForeground is logged, and the service keeps running without a
            // foreground notification.
            if (!ActivityRecord.isInBG.get()) {
                startForeground(TASK_ID, builder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on every start. START_STICKY lets the system recreate the service with a null intent,
     * so target falls back to the default activity and tasks receive a null intent.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {

        Log.d(NOTI_NAME,"service on start in first line")
        EngineTaskDB.addServiceStartRecord()
        // The "target" extra names the activity class that the notification opens; Class.forName
        // throws if that class does not exist.
        val target: String = intent?.getStringExtra("target")?:
            "com.ixrenix.quarora.apaas.ui.ViewPagerIndicatorActivity"

        val pendingIntent: PendingIntent =
            Intent(this, Class.forName(target)
            ).let {
                PendingIntent.getActivity(this, 0, it, PendingIntent.FLAG_IMMUTABLE)
            }
        val builder =
            NotificationCompat.Builder(this, NotiUtil.createNotiID(this, NOTI_ID, NOTI_NAME))
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setSmallIcon(R.drawable.ic_noti_small)
                .setContentTitle(getText(R.string.app_name))
                .setContentText(getString(R.string.service_working_hint))
                .setContentIntent(pendingIntent)
                .build()
        Log.d(NOTI_NAME, "engine service has start")

        try {
            if (!ActivityRecord.isInBG.get()) {
                startForeground(TASK_ID, builder)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The thread is created only once and reused by later start commands, so all tasks share
        // one queue.
        if (!this::handlerThread.isInitialized) {
            handlerThread = HandlerThread("ENGINE_TASK")
            handlerThread.start()
            handler = Handler(handlerThread.looper)
        }
        execEngineTasks(intent)
        // BIND_AUTO_CREATE starts the guardian service if it is not running; the result decides
        // whether a later unbind is needed.
        isConnected =
            bindService(Intent(this, EngineGuardianService::class.java), connection, Context.BIND_AUTO_CREATE)
        setMainTaskAlarm()
        return Service.START_STICKY
    }

    /**
     * 设置定时任务，在每天的0点0分停掉service本身。
     */
    private fun setMainTaskAlarm(){
        try{
            if (stopServiceSelf == null) {
                stopServiceSelf = StopServiceReceiver()
            }
            registerReceiver(stopServiceSelf, IntentFilter(STOP_SERVICE_ACTION))
            val mAlarmManager = applicationContext.getSystemService(ALARM_SERVICE) as AlarmManager
            val serviceIntent = Intent(STOP_SERVICE_ACTION)
            // The fixed request code together with FLAG_UPDATE_CURRENT returns the same
            // PendingIntent on each call, so setting the alarm again replaces the earlier one
            // instead of adding a second alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                applicationContext,
                AUTO_STOP_SERVICE_REQ_CODE,
                serviceIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // Without alarm permissions no alarm is set and the service does not stop by itself at
            // midnight.
            if(AlarmTaskHelper.hasAlarmPermissions()){
                // RTC_WAKEUP with AllowWhileIdle fires at that wall-clock time even while the
                // device is idle.
                mAlarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    DateUtil.getNextDayStartTime("0:0"),//0点
                    pendingIntent
                )
            }
        }catch (e:Exception){
            e.printStackTraceAndLog()
        }
    }

    override fun onDestroy() {
        Log.d(NOTI_NAME, "EngineTaskService on destory has been called")
        // unregisterReceiver throws if the receiver is not registered; the error is ignored so the
        // rest of the cleanup still runs.
        try {
            if (stopServiceSelf != null) {
                this.unregisterReceiver(stopServiceSelf)
                stopServiceSelf = null
            }
        } catch (e: Exception) {
        }
        synchronized(this) {
            if (isConnected) {
                unbindService(connection)
                isConnected = false
            }
        }
        // Only posts the destroy calls; quitSafely below comes after them, so messages already
        // queued, including those destroy calls, still run before the thread ends.
        stopEngineTasks() //销毁task
        stopForeground(true)
        if (this::handlerThread.isInitialized) {
            handlerThread.quitSafely()
        }
        super.onDestroy()
    }

    override fun onTrimMemory(level: Int) {
        Log.d("EngineTaskService", "Service memory level is :$level")
        super.onTrimMemory(level)
    }

    override fun onTaskRemoved(rootIntent: Intent?) {
        Log.d("EngineTaskService", "App has been swipe out! service may die")
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Runs in GlobalScope so the task list lookup and reflection stay off the main thread. An
     * exception from any entry ends the loop, and the remaining tasks are not started.
     */
    private fun execEngineTasks(intent: Intent?){
        GlobalScope.launch {
            try{
                EngineTaskManager.getCurrentETasks().forEach {
                    // taskClass must name an IEngineServiceTask class with a public no-argument
                    // constructor.
                    val task = Class.forName(it.taskClass).newInstance() as IEngineServiceTask
                    synchronized(runningTask) {
                        // The check and the put share the lock with stopEngineTasks, so the map
                        // cannot be cleared between them.
                        if (!tasksStopped) {
                            val previous = runningTask.put(it.taskName, task)
                            // Destroying the task it replaces and starting the new one happen in
                            // one message, so the old task ends before the new one starts.
                            this@EngineTaskService.handler.post {
                                previous?.onDestoryTask(this@EngineTaskService)
                                task.onStartCommand(this@EngineTaskService.applicationContext, intent)
                            }
                        }
                    }
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

    private fun stopEngineTasks(){
        synchronized(runningTask) {
            tasksStopped = true
            // Entries exist only after onStartCommand has created handler, so this check also
            // keeps the lateinit handler from being read when onDestroy runs before any start.
            if(!runningTask.isEmpty()){
                runningTask.forEach {
                    handler.post {
                        it.value.onDestoryTask(this)
                    }
                }
            }
            runningTask.clear()
        }
    }

}
