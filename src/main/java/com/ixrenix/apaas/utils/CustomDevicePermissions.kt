package com.ixrenix.apaas.utils

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings

/** Opens the system pages where the user grants the app its permissions and auto start. */
object CustomDevicePermissions {
    @JvmStatic
    fun gotoOSSetup(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.packageName))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    /** Auto start is set on the app's details page of the system settings. */
    @JvmStatic
    fun gotoAutoStartSetup(activity: Activity) = gotoOSSetup(activity)
}
