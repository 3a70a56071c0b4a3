// Stand-in for JPush cn.jpush.android.api.JPushInterface: no push service here, so init only logs
// and the registration id is empty.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

public class JPushInterface {
    private static boolean debug;

    public static void setDebugMode(boolean enable) { debug = enable; }

    public static void setSmartPushEnable(Context context, boolean enable) { }

    public static void init(Context context) { Log.i("JPush", "init (stand-in, no push service)"); }

    public static String getRegistrationID(Context context) { return ""; }
}
