// Stand-in for JPush/JCore cn.jiguang.api.utils.JCollectionAuth: keeps the consent flags, collects nothing.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    private static boolean auth;
    private static boolean autoWakeup;

    public static void setAuth(Context context, boolean enable) { auth = enable; }

    public static void enableAutoWakeup(Context context, boolean enable) { autoWakeup = enable; }
}
