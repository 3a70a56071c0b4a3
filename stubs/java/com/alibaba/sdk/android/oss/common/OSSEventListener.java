// Stand-in for OSSEventListener of the app's patched Aliyun OSS Android SDK (not in the public SDK):
// the OkHttp event-listener factory that the SDK's HTTP client uses.
package com.alibaba.sdk.android.oss.common;

import okhttp3.EventListener;

public class OSSEventListener {
    private static EventListener.Factory factory = call -> EventListener.NONE;

    public static void setFactory(EventListener.Factory f) {
        factory = f;
    }

    public static EventListener.Factory getFactory() {
        return factory;
    }
}
