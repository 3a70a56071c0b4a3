/*
 * Runs a callback on the Android main thread. When the caller is already on that thread, the
 * callback runs at once; otherwise it is posted to a Handler on the main Looper and runs later, in
 * posting order.
 */
package net.dalrezo.aidetect.utils;

import android.os.Handler;
import android.os.Looper;

public class MainThread {

    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void postIfNeed(final MainThreadCallback callback) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            callback.handler();
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.handler();
                }
            });
        }
    }

    public static interface MainThreadCallback {
        void handler();
    }
}
