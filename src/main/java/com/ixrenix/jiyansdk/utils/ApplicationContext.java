package com.ixrenix.jiyansdk.utils;

import android.content.Context;

/** The application context that the carrier SDKs are started with: the app's own. */
public class ApplicationContext {
    public static Context context = com.ixrenix.apaas.utils.ApplicationContext.context;
}
