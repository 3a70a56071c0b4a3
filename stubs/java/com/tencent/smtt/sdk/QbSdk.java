// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.QbSdk: the X5 core is never present here (no
// core download), so init reports the system WebView and pages use it.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {
    public interface PreInitCallback {
        void onCoreInitFinished();

        void onViewInitFinished(boolean isX5);
    }

    private static TbsListener tbsListener;

    public static boolean isX5Core() {
        return false;
    }

    /** Kept only: no core download or install runs here, so it is never called. */
    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }

    public static void initX5Environment(Context context, PreInitCallback callback) {
        if (callback != null) {
            callback.onCoreInitFinished();
            callback.onViewInitFinished(false);
        }
    }
}
