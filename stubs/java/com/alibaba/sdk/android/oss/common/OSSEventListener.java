// Stand-in for com.alibaba.sdk.android.oss.common.OSSEventListener, a class of the OSS SDK build the
// app used that the public SDK (com.aliyun.dpa:oss-android-sdk) lacks: it keeps the OkHttp event
// listener factory the app registers (the public OSSClient builds its own HTTP client and does not read it).
package com.alibaba.sdk.android.oss.common;

import okhttp3.EventListener;

public class OSSEventListener {
    private static EventListener.Factory factory;

    public static void setFactory(EventListener.Factory f) { factory = f; }

    public static EventListener.Factory getFactory() { return factory; }
}
