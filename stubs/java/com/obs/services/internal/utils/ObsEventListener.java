// Stand-in for com.obs.services.internal.utils.ObsEventListener (in the OBS SDK build the app used, not in the public SDK): the OkHttp event listener factory that ObsClient hands to its HTTP client.
package com.obs.services.internal.utils;

import okhttp3.EventListener;

public class ObsEventListener {
    private static EventListener.Factory factory;

    public static void setFactory(EventListener.Factory f) { factory = f; }

    public static EventListener.Factory getFactory() { return factory; }
}
