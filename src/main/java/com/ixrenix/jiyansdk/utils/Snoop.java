package com.ixrenix.jiyansdk.utils;

import android.util.Log;

import java.util.Arrays;

/** The SDK's log. */
public class Snoop {
    public static void i(String tag, String msg, Object... args) {
        Log.i(tag, msg + " " + Arrays.toString(args));
    }

    public static void e(String tag, String msg, Exception e) {
        Log.e(tag, msg, e);
    }
}
