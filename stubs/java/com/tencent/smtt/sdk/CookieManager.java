// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.CookieManager: hands on to android.webkit.CookieManager.
package com.tencent.smtt.sdk;

public class CookieManager {
    private static final CookieManager INSTANCE = new CookieManager();

    public static CookieManager getInstance() { return INSTANCE; }

    private static android.webkit.CookieManager sys() { return android.webkit.CookieManager.getInstance(); }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        sys().setAcceptThirdPartyCookies(webView.inner(), accept);
    }

    public void removeAllCookies(ValueCallback<Boolean> callback) { sys().removeAllCookies(callback); }

    public void flush() { sys().flush(); }
}
