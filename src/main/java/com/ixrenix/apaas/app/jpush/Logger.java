/*
 * Static wrapper over android.util.Log. Each of its five level methods forwards the tag and
 * message unchanged, guarded by one compile-time switch.
 */
package com.ixrenix.apaas.app.jpush;

import android.util.Log;

public class Logger {

    /**
     * Constant true, so every call logs; setting it false silences all five methods at once.
     */
    private static final boolean LOG_ENABLE = true;

    public static void i(String tag, String log) {
        if (LOG_ENABLE) {
            Log.i(tag, log);
        }
    }

    public static void v(String tag, String log) {
        if (LOG_ENABLE) {
            Log.v(tag, log);
        }
    }

    public static void d(String tag, String log) {
        if (LOG_ENABLE) {
            Log.d(tag, log);
        }
    }

    public static void w(String tag, String log) {
        if (LOG_ENABLE) {
            Log.w(tag, log);
        }
    }

    public static void e(String tag, String log) {
        if (LOG_ENABLE) {
            Log.e(tag, log);
        }
    }
}
