// Stand-in for Baidu's com.baidu.mapapi.SDKInitializer (map SDK); not the SDK itself. Nothing to load:
// initialize keeps the context, which the search stand-ins (PoiSearch, SuggestionSearch) read their places through.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
    private static Context context;

    public static void setAgreePrivacy(Context context, boolean agree) {}
    public static void setApiKey(String key) {}
    public static void setCoordType(CoordType type) {}
    public static void initialize(Context context) { SDKInitializer.context = context; }

    /** Stand-in only: the context last given to initialize. */
    public static Context getContext() { return context; }
}
