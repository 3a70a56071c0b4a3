// Stand-in for Baidu's com.baidu.mapapi.SDKInitializer (map SDK); not the SDK itself. Nothing to load.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    public static void setAgreePrivacy(Context context, boolean agree) {}
    public static void setApiKey(String key) {}
    public static void setCoordType(CoordType type) {}
    public static void initialize(Context context) {}
}
