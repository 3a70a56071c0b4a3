// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.WebViewDatabase: hands on to android.webkit.WebViewDatabase.
package com.tencent.smtt.sdk;

import android.content.Context;

public class WebViewDatabase {
    private final android.webkit.WebViewDatabase db;

    private WebViewDatabase(Context context) { db = android.webkit.WebViewDatabase.getInstance(context); }

    public static WebViewDatabase getInstance(Context context) { return new WebViewDatabase(context); }

    public void clearFormData() { db.clearFormData(); }

    public void clearHttpAuthUsernamePassword() { db.clearHttpAuthUsernamePassword(); }
}
