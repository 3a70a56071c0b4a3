/*
 * Finds the current process name and caches it in one field for later calls. getProcessName first
 * tries the platform API available from API level 28. It then falls back to calling
 * ActivityThread.currentProcessName through reflection. Only a non-empty result is cached, so when
 * both lookups fail the method returns an empty string and tries again on the next call.
 */
package com.ixrenix.apaas.servicese.flyeye.utils

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.os.Build
import android.os.Process
import com.ixrenix.apaas.utils.ApplicationContext
import java.lang.reflect.Method

object ProcessUtil {
    /**
     * Empty means not yet resolved; a non-empty value is returned directly by later calls.
     */
    private var name = ""

    fun getProcessName(): String {
        if (name.isNotEmpty()) {
            return name
        }
        // Null below API 28 becomes empty, which sends control on to the reflection lookup.
        name = getCurrentProcessNameByApplication() ?: ""
        if (name.isNotEmpty()) {
            return name
        }
        name = getCurrentProcessNameByActivityThread() ?: ""
        return if (name.isNotEmpty()) {
            name
        } else name
    }

    private fun getCurrentProcessNameByApplication(): String? {
        return if (Build.VERSION.SDK_INT >= 28) {
            Application.getProcessName()
        } else null
    }

    @SuppressLint("PrivateApi")
    private fun getCurrentProcessNameByActivityThread(): String? {
        var processName: String? = null
        try {
            // Passing false to forName loads ActivityThread without running its static
            // initializers.
            @SuppressLint("PrivateApi") val declaredMethod: Method =
                Class.forName(
                    "android.app.ActivityThread",
                    false,
                    Application::class.java.classLoader
                )
                    .getDeclaredMethod("currentProcessName")
            declaredMethod.isAccessible = true
            // A null receiver makes invoke treat currentProcessName as a static method.
            val invoke = declaredMethod.invoke(null)
            // A non-string result, including null, leaves processName null.
            if (invoke is String) {
                processName = invoke
            }
        } catch (e: Throwable) {
            // Any failure, from a missing class to a denied access, is printed and yields null.
            e.printStackTrace()
        }
        return processName
    }

    @Deprecated("合规风险,禁止使用")
    private fun getCurrentProcessNameByActivityManager(): String? {
        try {
            if (ApplicationContext.getContext() == null) {
                return null
            }
            val context = ApplicationContext.getContext()
            val pid = Process.myPid()
            val mActivityManager: ActivityManager =
                context!!.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            for (appProcess in mActivityManager.runningAppProcesses) {
                if (appProcess.pid == pid) {
                    return appProcess.processName
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }
}
