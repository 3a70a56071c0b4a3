/*
 * Installs itself as the process-wide handler for uncaught exceptions. When one arrives, it
 * schedules a relaunch of WelcomeActivity and appends the stack trace to a per-user crash.log on
 * external storage. It then passes the exception to the handler that was installed before it and
 * kills the process. init must run first, because it saves the previous handler in the companion
 * and registers this instance. Later, sendProbe reads the same crash.log, deletes it and passes
 * its text to addLog, which sends it to FlyEye as a collectCrash probe.
 */
package com.ixrenix.quarora

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Process
import android.os.SystemClock
import android.util.Log

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.radomId
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.AlarmTaskHelper
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.appExternalPath
import com.ixrenix.apaas.utils.FileUtil
import com.ixrenix.quarora.apaas.ui.WelcomeActivity

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.PrintWriter
import java.io.StringWriter
import java.lang.Thread.UncaughtExceptionHandler
import java.lang.reflect.Field
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.system.exitProcess

/**
 * 异常捕获器
 */
class QuaroraCrashHandler : UncaughtExceptionHandler {
    companion object {
        private const val TAG = "CrashHandler"
        // 系统默认的UncaughtException处理类
        private var mDefaultHandler: UncaughtExceptionHandler? = null

        //CrashHandler实例
        @Volatile
        private var crashHandler: QuaroraCrashHandler? = null

        /** 获取CrashHandler实例，单例模式 */
        @JvmStatic
        val instance: QuaroraCrashHandler?
            get() {
                // The unsynchronized check skips the lock once the instance exists. The second
                // check inside the lock stops two racing threads from each creating one, and
                // @Volatile makes the write visible to other threads.
                if (crashHandler == null) {
                    synchronized(QuaroraCrashHandler::class.java) {
                        if (crashHandler == null) {
                            crashHandler = QuaroraCrashHandler()
                        }
                    }
                }
                return crashHandler
            }
    }
    // 程序的Context对象
    private var mContext: Context? = null

    // 用来存储设备信息和异常信息
    private val deviceInfo: MutableMap<String, String> = HashMap()

    /** 初始化 */
    fun init(context: Context) {
        // The previous default handler is read before this instance replaces it. Swapping the two
        // steps would save this instance as the handler to chain to.
        mContext = context
        // 获取系统默认的UncaughtException处理器
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler()
        // 设置该CrashHandler为程序的默认处理器
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    /** 当UncaughtException发生时会转入该函数来处理  */
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        val intent = Intent(ApplicationContext.context.applicationContext, WelcomeActivity::class.java)
        // NEW_TASK together with CLEAR_TASK makes the relaunched WelcomeActivity start in a fresh
        // task, since the launch comes from an application context rather than an activity.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        val restartIntent = PendingIntent.getActivity(ApplicationContext.context.applicationContext,
            0, intent,
            PendingIntent.FLAG_IMMUTABLE)
        val mgr = ApplicationContext.context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        //重新启动
        if (AlarmTaskHelper.hasAlarmPermissions()) {
            // An exact alarm set to the current elapsed time fires straight away, even in idle
            // mode, so the app comes back after this process dies. Without the alarm permission,
            // no restart is scheduled.
            mgr.setExactAndAllowWhileIdle(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime(), restartIntent
            ) // 重启应用
        }
        // handleException always returns false, so the saved handler runs whenever one exists,
        // after the restart is scheduled.
        if(!handleException(ex) && mDefaultHandler != null) {
            // 如果用户没有处理则让系统默认的异常处理器来处理
            mDefaultHandler?.uncaughtException(thread, ex)
        }
        //结束进程之前可以把你程序的注销或者退出代码放在这段代码之前
        Process.killProcess(Process.myPid())
        // If killProcess has not yet ended the process, exitProcess(2) stops it, so control never
        // returns to the crashing thread.
        exitProcess(2)
    }

    /** 处理崩溃 */
    private fun handleException(ex: Throwable): Boolean {
        //保存崩溃信息到文件
        saveCrashInfo2File(ex)
        // Writing the file is the only work done here; the false result means the exception is
        // never treated as handled.
        return false
    }

    /** 收集设备参数信息 */
    private fun collectDeviceInfo(context: Context) {
        try {
            val pm: PackageManager = context.getPackageManager()
            val info: PackageInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES)
            if (info != null) {
                val versionName: String? = if (info.versionName == null) "null" else info.versionName
                val versionCode: String = info.versionCode.toString() + ""
                deviceInfo["versionName"] = versionName ?: ""
                deviceInfo["versionCode"] = versionCode
            }
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        // 反射机制
        val fields: Array<Field> = Build::class.java.getDeclaredFields()
        for (field in fields) {
            try {
                field.setAccessible(true)
                // For a static field, the object passed to get is ignored. Each field name maps to
                // the text of its value, and a field that throws is printed and skipped.
                deviceInfo[field.getName()] = field[""].toString()
                Log.d(TAG, field.getName() + ":" + field[""])
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 保存错误信息到文件
     *
     * @return 返回文件名称
     */
    private fun saveCrashInfo2File(ex: Throwable): String? {
        ex.printStackTrace()
        val w = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(Date())

        // The banner and timestamp separate entries, because the log file is opened in append mode
        // and gains one block per crash.
        val sb = StringBuffer("\r\n=========================\r\n=========================\r\n")
        sb.append("happened time=").append(w).append("\r\n=========================\r\n=========================\r\n")
        val writer = StringWriter()
        val printWriter = PrintWriter(writer)
        ex.printStackTrace(printWriter)
        var cause = ex.cause
        while (cause != null) {
            cause.printStackTrace(printWriter)
            cause = cause.cause
        }
        printWriter.close()
        sb.append(writer.toString())
        // If external storage is not mounted, or no account is logged in, nothing is written and
        // null is returned.
        if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
            return null
        }
        try {
            val fileName = "crash.log"
            var path: String? = appExternalPath()
            // For example, a base path /a and user name u give /a/u/crashLog, the directory
            // sendProbe reads from.
            path = path + "/" + (UserInfo.accountInfo ?: return null).userName1 + "/crashLog"
            val dir = File(path)
            Log.i(TAG, dir.toString())
            if (!dir.exists()) {
                dir.mkdirs()
            }
            // Append mode keeps earlier crash blocks that sendProbe has not yet consumed.
            val fos = FileOutputStream(File(dir, fileName), true)
            fos.write(sb.toString().toByteArray())
            fos.close()
            return fileName
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 上传至flyeye
     */
    fun sendProbe(step: String = "全局异常") {
        var path: String? = appExternalPath()
        // The !! throws when no account is logged in, whereas saveCrashInfo2File returns null in
        // that case.
        path = path + "/" + UserInfo.accountInfo!!.userName1 + "/crashLog"
        val file = File(path, "crash.log")
        if (file.exists()) {
            val content: String? = FileUtil.getFileContent(file)
            // The file is deleted right after reading, so a later call finds nothing until another
            // crash writes it again. A null read is reported with a placeholder message.
            FileUtil.deleteFile(file.path)
            addLog(content?: "读取文件内容为空", step)
        }
    }

    /**
     * 上传日志
     * @param message String
     */
    fun addLog(message: String, step: String) {
        // Each call gets a fresh random group id, and the probe object is built inside the async
        // send.
        val param = mapOf<String, Any>(
            "message" to message,
            "step" to step,
            "groupid" to FlyEye.radomId(),
        )
        FlyEye.sendProbeAsync {
            return@sendProbeAsync CustomProbe("collectCrash", param)
        }
    }
}
