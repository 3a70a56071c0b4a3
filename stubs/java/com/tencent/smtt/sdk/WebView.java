// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.WebView: like the X5 view a FrameLayout, here
// holding a system android.webkit.WebView that does the work (no X5 core: getX5WebViewExtension() is null).
package com.tencent.smtt.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import java.util.Map;

public class WebView extends FrameLayout {
    private final android.webkit.WebView web;
    private WebViewClient client;
    private WebChromeClient chrome;
    private WebSettings settings;

    public WebView(Context context) { this(context, null); }

    public WebView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        web = new android.webkit.WebView(context);
        addView(web, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    android.webkit.WebView inner() { return web; }

    public static void setWebContentsDebuggingEnabled(boolean enabled) {
        android.webkit.WebView.setWebContentsDebuggingEnabled(enabled);
    }

    public Object getX5WebViewExtension() { return null; }

    public WebSettings getSettings() {
        if (settings == null) settings = new WebSettings(web.getSettings());
        return settings;
    }

    public void loadUrl(String url) { web.loadUrl(url); }

    public void loadUrl(String url, Map<String, String> headers) { web.loadUrl(url, headers); }
    public void postUrl(String url, byte[] postData) { web.postUrl(url, postData); }

    public void loadData(String data, String mimeType, String encoding) { web.loadData(data, mimeType, encoding); }

    public void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        web.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    public void evaluateJavascript(String script, ValueCallback<String> callback) { web.evaluateJavascript(script, callback); }

    public void addJavascriptInterface(Object object, String name) { web.addJavascriptInterface(object, name); }

    public void removeJavascriptInterface(String name) { web.removeJavascriptInterface(name); }

    public boolean canGoBack() { return web.canGoBack(); }

    public void goBack() { web.goBack(); }

    public boolean canGoForward() { return web.canGoForward(); }

    public void goForward() { web.goForward(); }

    public void reload() { web.reload(); }

    public void stopLoading() { web.stopLoading(); }

    public void clearCache(boolean includeDiskFiles) { web.clearCache(includeDiskFiles); }

    public void clearFormData() { web.clearFormData(); }

    public void clearHistory() { web.clearHistory(); }

    public void clearSslPreferences() { web.clearSslPreferences(); }

    public void destroy() { web.destroy(); }

    public void onPause() { web.onPause(); }

    public void onResume() { web.onResume(); }

    public String getUrl() { return web.getUrl(); }

    public String getTitle() { return web.getTitle(); }

    public int getProgress() { return web.getProgress(); }

    public float getScale() { return web.getScale(); }

    public Bitmap getFavicon() { return web.getFavicon(); }

    public WebViewClient getWebViewClient() { return client; }

    public WebChromeClient getWebChromeClient() { return chrome; }

    public void setWebViewClient(WebViewClient c) {
        client = c;
        web.setWebViewClient(c == null ? null : new android.webkit.WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView v, android.webkit.WebResourceRequest r) {
                return c.shouldOverrideUrlLoading(WebView.this, request(r));
            }

            @Override
            public void onPageStarted(android.webkit.WebView v, String url, Bitmap favicon) {
                c.onPageStarted(WebView.this, url, favicon);
            }

            @Override
            public void onPageFinished(android.webkit.WebView v, String url) { c.onPageFinished(WebView.this, url); }

            @Override
            public void onReceivedError(android.webkit.WebView v, android.webkit.WebResourceRequest r, android.webkit.WebResourceError e) {
                c.onReceivedError(WebView.this, request(r), new com.tencent.smtt.export.external.interfaces.WebResourceError() {
                    public int getErrorCode() { return e.getErrorCode(); }
                    public CharSequence getDescription() { return e.getDescription(); }
                });
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView v, android.webkit.SslErrorHandler h, SslError e) {
                c.onReceivedSslError(WebView.this, new com.tencent.smtt.export.external.interfaces.SslErrorHandler() {
                    public void proceed() { h.proceed(); }
                    public void cancel() { h.cancel(); }
                }, new com.tencent.smtt.export.external.interfaces.SslError() {
                    public int getPrimaryError() { return e.getPrimaryError(); }
                    public String getUrl() { return e.getUrl(); }
                });
            }

            @Override
            public android.webkit.WebResourceResponse shouldInterceptRequest(android.webkit.WebView v, android.webkit.WebResourceRequest r) {
                com.tencent.smtt.export.external.interfaces.WebResourceResponse res = c.shouldInterceptRequest(WebView.this, request(r));
                return res == null ? null : new android.webkit.WebResourceResponse(res.getMimeType(), res.getEncoding(), res.getData());
            }
        });
    }

    public void setWebChromeClient(WebChromeClient c) {
        chrome = c;
        web.setWebChromeClient(c == null ? null : new android.webkit.WebChromeClient() {
            @Override
            public void onProgressChanged(android.webkit.WebView v, int p) { c.onProgressChanged(WebView.this, p); }

            @Override
            public void onReceivedTitle(android.webkit.WebView v, String t) { c.onReceivedTitle(WebView.this, t); }

            @Override
            public void onReceivedIcon(android.webkit.WebView v, Bitmap icon) { c.onReceivedIcon(WebView.this, icon); }

            @Override
            public boolean onJsAlert(android.webkit.WebView v, String url, String message, android.webkit.JsResult r) {
                return c.onJsAlert(WebView.this, url, message, new com.tencent.smtt.export.external.interfaces.JsResult() {
                    public void confirm() { r.confirm(); }
                    public void cancel() { r.cancel(); }
                });
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, android.webkit.GeolocationPermissions.Callback cb) {
                c.onGeolocationPermissionsShowPrompt(origin, cb::invoke);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() { c.onGeolocationPermissionsHidePrompt(); }

            @Override
            public void onPermissionRequest(android.webkit.PermissionRequest r) {
                c.onPermissionRequest(new com.tencent.smtt.export.external.interfaces.PermissionRequest() {
                    public Uri getOrigin() { return r.getOrigin(); }
                    public String[] getResources() { return r.getResources(); }
                    public void grant(String[] resources) { r.grant(resources); }
                    public void deny() { r.deny(); }
                });
            }

            @Override
            public void onShowCustomView(View view, CustomViewCallback cb) { c.onShowCustomView(view, cb::onCustomViewHidden); }

            @Override
            public void onHideCustomView() { c.onHideCustomView(); }

            @Override
            public boolean onShowFileChooser(android.webkit.WebView v, android.webkit.ValueCallback<Uri[]> cb, FileChooserParams p) {
                return c.onShowFileChooser(WebView.this, cb::onReceiveValue, new WebChromeClient.FileChooserParams() {
                    public int getMode() { return p.getMode(); }
                    public String[] getAcceptTypes() { return p.getAcceptTypes(); }
                    public boolean isCaptureEnabled() { return p.isCaptureEnabled(); }
                    public CharSequence getTitle() { return p.getTitle(); }
                    public String getFilenameHint() { return p.getFilenameHint(); }
                    public android.content.Intent createIntent() { return p.createIntent(); }
                });
            }
        });
    }

    private static com.tencent.smtt.export.external.interfaces.WebResourceRequest request(android.webkit.WebResourceRequest r) {
        return new com.tencent.smtt.export.external.interfaces.WebResourceRequest() {
            public Uri getUrl() { return r.getUrl(); }
            public boolean isForMainFrame() { return r.isForMainFrame(); }
            public String getMethod() { return r.getMethod(); }
            public Map<String, String> getRequestHeaders() { return r.getRequestHeaders(); }
        };
    }
}
