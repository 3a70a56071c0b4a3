package com.ixrenix.apaas.flylog.utils

import android.content.Context
import android.telephony.TelephonyManager

object NetworkInfo {
    /** The carrier's name, or "" when there is none. */
    fun getOperator(): String = try {
        (ApplicationContext.context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)
            ?.networkOperatorName ?: ""
    } catch (e: Exception) {
        ""
    }
}
