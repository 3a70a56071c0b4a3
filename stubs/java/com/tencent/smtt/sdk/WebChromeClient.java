// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.WebChromeClient: the callbacks of the X5 chrome
// client, called by com.tencent.smtt.sdk.WebView from the system WebView's chrome client.
package com.tencent.smtt.sdk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;

public class WebChromeClient {
    public abstract static class FileChooserParams {
        public abstract int getMode();
        public abstract String[] getAcceptTypes();
        public abstract boolean isCaptureEnabled();
        public abstract CharSequence getTitle();
        public abstract String getFilenameHint();
        public abstract Intent createIntent();
    }

    public void onProgressChanged(WebView view, int newProgress) { }

    public void onReceivedTitle(WebView view, String title) { }

    public void onReceivedIcon(WebView view, Bitmap icon) { }

    public boolean onJsAlert(WebView view, String url, String message, JsResult result) { return false; }

    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) { }

    public void onGeolocationPermissionsHidePrompt() { }

    public void onPermissionRequest(PermissionRequest request) { request.deny(); }

    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) { }

    public void onShowCustomView(View view, int requestedOrientation, IX5WebChromeClient.CustomViewCallback callback) { }

    public void onHideCustomView() { }

    public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) { }

    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        return false;
    }
}
