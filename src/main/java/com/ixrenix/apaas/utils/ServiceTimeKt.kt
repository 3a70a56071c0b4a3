/*
 * Returns the registered server time, or logs a warning and falls back to device time.
 */
package com.ixrenix.apaas.utils

import android.util.Log
import java.util.Date

fun serviceTime():Date {
    return ServiceTime.invokeServiceTime()?:kotlin.run {
        Log.w("ServiceTime","ServiceTime not init or ERROR")
        Date()
    }
}
