// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.QbSdk: the X5 core is never present here (no
// core download), so pages use the system WebView.
package com.tencent.smtt.sdk;

public class QbSdk {
    private static TbsListener tbsListener;

    public static boolean isX5Core() {
        return false;
    }

    /** Kept only: no core download or install runs here, so it is never called. */
    public static void setTbsListener(TbsListener listener) {
        tbsListener = listener;
    }
}
