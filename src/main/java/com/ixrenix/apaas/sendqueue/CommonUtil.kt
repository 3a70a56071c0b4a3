package com.ixrenix.apaas.sendqueue

import android.content.Context
import android.net.ConnectivityManager

object CommonUtil {

    /**
     * True when the active network is connected; the queue holds its tasks otherwise.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return false
        return cm.activeNetworkInfo?.isConnected == true
    }
}
