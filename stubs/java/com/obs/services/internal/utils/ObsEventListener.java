// Stand-in for ObsEventListener of the app's patched Huawei OBS Android SDK (not in the public SDK):
// the OkHttp event-listener factory that the SDK's HTTP client uses.
package com.obs.services.internal.utils;

import okhttp3.EventListener;

public class ObsEventListener {
    private static EventListener.Factory factory = call -> EventListener.NONE;

    public static void setFactory(EventListener.Factory f) {
        factory = f;
    }

    public static EventListener.Factory getFactory() {
        return factory;
    }
}
