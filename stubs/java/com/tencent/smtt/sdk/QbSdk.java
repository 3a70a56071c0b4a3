// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.QbSdk: the X5 core is never present here, so pages use the system WebView.
package com.tencent.smtt.sdk;

public class QbSdk {
    public static boolean isX5Core() {
        return false;
    }
}
