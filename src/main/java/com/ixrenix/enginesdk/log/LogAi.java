package com.ixrenix.enginesdk.log;

import android.util.Log;

/**
 * The engine's logcat lines (tag "LogAi" when none is given); j prints a request or answer body.
 */
public final class LogAi {
    private static final String TAG = "LogAi";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void j(String tag, String json) {
        Log.d(tag, String.valueOf(json));
    }
}
