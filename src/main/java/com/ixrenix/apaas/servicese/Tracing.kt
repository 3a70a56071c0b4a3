/*
 * Stores a developer tracing switch in the userinfo preferences and, while it is on, starts the
 * developer service and copies log lines to its console. Every call rereads the stored flag, so a
 * change made through setOn affects the next isOn, message or log call.
 */
package com.ixrenix.apaas.servicese

import android.util.Log
import com.ixrenix.apaas.servicese.developer.SendMessage
import com.ixrenix.apaas.servicese.developer.ui.DeveloperService
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.SPUtils

object Tracing {

    private const val TAG = "Tracing"
    fun isOn(): Boolean {
        return SPUtils.getBoolean(ApplicationContext.context, "userinfo", "develop_setting", false)
    }
    fun setOn(isChecked: Boolean) {
        SPUtils.putBoolean(ApplicationContext.context, "userinfo", "develop_setting", isChecked)
    }

    fun startIfOn() {
        if (isOn()) {
            try {
                // A failed start is only logged, so the caller continues without the developer
                // console.
                DeveloperService.start(ApplicationContext.context)
            } catch (e: Exception) {
                Log.e(TAG, "start DeveloperService error", e)
            }
        }
    }

    fun message(): SendMessage? {
        return if (isOn()) DeveloperService.getSendMessage() else null
    }

    fun log(message: String) {
        Log.d(TAG, message)
        message()?.console(message)
    }
}
