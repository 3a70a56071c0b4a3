/*
 * Keeps UI action and network status messages in two SPUtils stores, "UI_ACTION" and
 * "NETWORK_STATUS". Each entry is keyed by the time it was recorded, in milliseconds. Each getter
 * reads its whole store and then clears it, so any entry is returned by one read only. A null
 * context skips recording. The two stack helpers turn the current call stack or a caught exception
 * into a string.
 */
package com.ixrenix.apaas.utils

import android.content.Context
import android.util.Log
import java.io.PrintWriter
import java.io.StringWriter
import java.util.Calendar
import java.util.HashMap

//自定义日志
object CustomLogger {
    fun getUIActionLog(context: Context): Map<String, String> {
        var uiActionLog:Map<String, String>
        try {
            // finally clears the store even when the cast fails, so every read empties it and a
            // failed read returns an empty map.
            uiActionLog = SPUtils.getAll(context, "UI_ACTION") as Map<String, String>
        } catch (e: ClassCastException) {
            uiActionLog = HashMap()
        } finally {
            SPUtils.clear(context, "UI_ACTION")
        }
        return uiActionLog
    }

    fun getNetworkStatus(context: Context): Map<String, String> {
        var networkStatusLog:Map<String, String>
        try {
           networkStatusLog = SPUtils.getAll(context, "NETWORK_STATUS") as Map<String, String>
       } catch (e: ClassCastException) {
           networkStatusLog = HashMap()
       } finally {
           SPUtils.clear(context, "NETWORK_STATUS")
       }
       return networkStatusLog
    }

    fun recordUIAction(context: Context?, content: String) {
        if (context == null) {
            return
        }
        val nowMillis = Calendar.getInstance().timeInMillis
        val timeStamp = nowMillis.toString()
        // Two records made in the same millisecond share one key.
        SPUtils.putString(context, "UI_ACTION", timeStamp, content)
    }

    fun recordNetworkStatus(context: Context?, content: String) {
        if (context == null) {
            return
        }
        val nowMillis = Calendar.getInstance().timeInMillis
        val timeStamp = nowMillis.toString()
        SPUtils.putString(context, "NETWORK_STATUS", timeStamp, content)
    }

    @JvmStatic
    fun printStack(): String {
        // The first frame listed is printStack itself, followed by its callers.
        val stackList = Throwable().stackTrace
        val stringBuilder = StringBuilder("caller: ")
        for (caller in stackList) {
           stringBuilder.append(caller.className + "." + caller.methodName + "; " + caller.fileName + "; " + caller.lineNumber)
               .append(System.getProperty("line.separator"))
        }
        Log.i("CustomLogger", "caller : " + stringBuilder)
        return stringBuilder.toString()
    }

    @JvmStatic
    fun <T> getStackTrace(e: T): String {
        val stringWriter = StringWriter()
        val printWriter = PrintWriter(stringWriter)
        try {
            // A value that is neither an Exception nor an Error prints nothing, so the result is
            // an empty string.
            if (e is Exception) {
                e.printStackTrace(printWriter)
            } else if (e is Error) {
                e.printStackTrace(printWriter)
            }
            printWriter.flush()
            stringWriter.flush()
        } finally {
            stringWriter.close()
            printWriter.close()
        }
        return stringWriter.toString()
    }
}
