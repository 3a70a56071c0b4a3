package com.ixrenix.apaas.photolib.camerax

import android.content.Context
import android.net.ConnectivityManager

/** Network check before a real-time upload. */
object XwClientUtils {
    @Suppress("DEPRECATION")
    fun isAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
}
