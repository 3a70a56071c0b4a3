package com.ixrenix.jiyansdk.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /** Runs the callback at once on the main thread, else posts it there. */
    public static void postIfNeed(final MainThreadCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.handler();
        } else {
            mainHandler.post(callback::handler);
        }
    }

    public interface MainThreadCallback {
        void handler();
    }
}
