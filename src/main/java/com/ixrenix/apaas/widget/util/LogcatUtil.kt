package com.ixrenix.apaas.widget.util

import android.util.Log

/** Debug log lines of the photo and AI flows, under one tag; long messages are split into logcat-sized pieces. */
object LogcatUtil {
    private const val TAG = "LogcatUtil"
    private const val MAX = 3000

    @JvmStatic
    fun e(msg: String) {
        msg.chunked(MAX).forEach { Log.e(TAG, it) }
    }
}
