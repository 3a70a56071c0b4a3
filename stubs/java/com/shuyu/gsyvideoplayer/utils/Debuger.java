// Stand-in for GSYVideoPlayer com.shuyu.gsyvideoplayer.utils.Debuger: logs to Logcat.
package com.shuyu.gsyvideoplayer.utils;

import android.util.Log;

public class Debuger {
    public static void printfLog(String log) { Log.i("GSYVideoPlayer", log); }

    public static void printfWarning(String log) { Log.w("GSYVideoPlayer", log); }
}
