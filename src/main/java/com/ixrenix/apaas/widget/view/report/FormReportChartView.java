/*
 * Hosts a local HTML chart page in a WebView and feeds it JSON report definitions. Two signals
 * must both arrive before subclass data is sent: onPageFinished from the WebViewClient, and the
 * page calling lifecycle.onReady() through the JavaScript bridge. Whichever arrives second
 * triggers viewDidLoad exactly once. Subclasses then call refresh, which stores the JSON and runs
 * loadChart with it on the page. A loading overlay is added as a child view and toggled around
 * that call.
 */
package com.ixrenix.apaas.widget.view.report;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;

public abstract class FormReportChartView extends WebView implements FormViewBehavior<String> {

    private static String TAG = "FormReportChartView";
    FormReportLoadingView loadingView;
    /**
     * Bound to the Looper of the thread that constructs the view, so posted loadUrl calls run
     * there and not on the bridge thread.
     */
    private Handler handler = new Handler();
    private boolean webviewIsReady = false;
    private boolean jsIsReady = false;
    private boolean isLoaded = false;

    private String reportValue;

    private String minHeight = ""; //最小高度

    public FormReportChartView(Context context) {
        super(context);
        init();
    }

    public FormReportChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * height must be non-null because equals is called on it; an empty string becomes "400".
     */
    public void setMinHeight(String height) {
        if (height.equals("")) {
            height = "400";
        }
        minHeight = height;
    }

    private void init() {
        WebSettings settings = this.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(true);

        // The page reaches JsInterface as window.lifecycle; this name must match what Chart.html
        // calls.
        this.addJavascriptInterface(new JsInterface(), "lifecycle");
        loadUrl("file:///android_asset/report/Chart.html");
        this.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                System.out.println(consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);

            }
        });

        loadingView = new FormReportLoadingView(getContext());
        ViewGroup.LayoutParams p = new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(loadingView, p);

        this.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                //WebView加载页面开始时触发

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG," report 3 WebViewClient onPageFinished");
                //WebView 加载页面结束时触发
                webviewIsReady =  true;
                onPageReady();
            }

        });

    }

    public abstract void viewDidLoad();

    @Override
    public FormViewData<String> getData() {
        return new FormViewData<>(reportValue);
    }

    @Override
    public void refresh(FormViewData<String> data) {
        // The value is stored before posting, so getData returns it at once, even before the page
        // has run it.
        this.reportValue = data.getValue();
        final String json = this.reportValue;
        handler.post(new Runnable() {
            @Override
            public void run() {
                showLoading();
                // The JSON is placed in the call unquoted as an object literal. For example,
                // "{\"a\":1}" becomes javascript:loadChart({"a":1}), and a null value becomes
                // loadChart(null).
                String url = "javascript:loadChart(" + json + ")";
                FormReportChartView.this.loadUrl(url);
                dismissLoading();
            }
        });

    }

    public void dismissLoading() {

        loadingView.setVisibility(View.GONE);
    }

    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Synchronized because the bridge callback arrives on a WebView background thread, while
     * onPageFinished arrives on the UI thread. isLoaded guards against a second viewDidLoad if
     * either signal repeats.
     */
    private synchronized void onPageReady() {

        if (webviewIsReady && jsIsReady && !isLoaded) {
            Log.d(TAG,"onPageReady");
            isLoaded = true;
            viewDidLoad();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void setReadonly(boolean readonly) {
    }

    class JsInterface{
        @JavascriptInterface
        public void onReady( ) {
            Log.d(TAG," report 2 JsInterface onReady");
            jsIsReady = true;
            onPageReady();
        }
    }
}
