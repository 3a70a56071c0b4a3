package com.ixrenix.enginesdk.log;

import android.util.Log;

/**
 * The engine's logcat lines (tag "LogAi" when none is given); j prints a request or answer body.
 */
public final class LogAi {
    private static final String TAG = "LogAi";
    /** Debug lines (d, i, j) are written only when set; the SDK sets it from AIConfig's debug flag. */
    public static boolean isLog;

    public static void d(String msg) {
        if (!isLog) return;
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (!isLog) return;
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (!isLog) return;
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void j(String tag, String json) {
        if (!isLog) return;
        Log.d(tag, String.valueOf(json));
    }
}
