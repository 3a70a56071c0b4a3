// Stand-in for Android_CN_OAID com.github.gzuliyujiang.oaid.DeviceID: no vendor OAID service here.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceID {
    public static boolean supportedOAID(Context context) { return false; }
}
