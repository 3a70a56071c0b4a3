package com.ixrenix.apaas.utils

import android.app.Activity
import android.app.Application
import android.content.Context

/**
 * Holds the application context, the application and the activities in front, set by the
 * Application and the base activities.
 */
class ApplicationContext {
    companion object {
        lateinit var context: Context
        lateinit var application: Application

        @JvmField
        var currentActivity: Activity? = null

        @JvmField
        var dialogActivity: Activity? = null

        @JvmName("context")
        fun getContext(): Context = context

        @JvmName("application")
        fun getApplication(): Application = application

        fun getCurrentActivity(): Activity? = currentActivity

        fun setCurrentActivity(activity: Activity?) {
            currentActivity = activity
        }

        fun getDialogActivity(): Activity? = dialogActivity

        fun setDialogActivity(activity: Activity?) {
            dialogActivity = activity
        }
    }
}
