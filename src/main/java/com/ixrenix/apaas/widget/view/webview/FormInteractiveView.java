/*
 * Hosts a web page inside a pull-to-refresh container and bridges it to native code. The
 * constructor builds the view tree: a refresh view holding a header and a vertical inner layout.
 * initView then creates the web view, configures it, registers the pageObject and aPaaS bridges
 * plus any extension interfaces, and loads the URL supplied by the EventCallBack. Page calls reach
 * the host through EventCallBack on the main thread, and results go back to the page as JavaScript
 * such as xpe_reciveData, excel_completion and getTokenComplete. stopTheWorld tears the web view
 * down and resumeTheWorld rebuilds it with initView.
 */
package com.ixrenix.apaas.widget.view.webview;

import android.content.Context;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.persistence.EnginePersistence;
import com.ixrenix.apaas.engine.persistence.InitDataInternalCallback;
import com.ixrenix.apaas.flylog.probe.ProbeKt;
import com.ixrenix.apaas.servicese.TokenStore;
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup;
import com.ixrenix.apaas.servicese.flyeye.FlyEye;
import com.ixrenix.apaas.servicese.flyeye.extension.IdGeneratorKt;
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe;
import com.ixrenix.apaas.servicese.refreshtoken.RefreshToken;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.Dispatcher;
import com.ixrenix.apaas.utils.GlobalObservable;
import com.ixrenix.apaas.webview.XtLogWebViewClient;
import com.ixrenix.apaas.webview.XtWebViewUtil;
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog;
import com.ixrenix.apaas.widget.util.AndroidBug5497WorkaroundUtil;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.JvmClassMappingKt;

/**
 * getView returns this layout itself. The typed refresh is empty, so page data arrives only
 * through refresh(String, String).
 */
public class FormInteractiveView extends FrameLayout implements FormViewBehavior<Object> {
    /**
     * Handed to host callbacks so the view can act once the host has finished, for example by
     * running excel_completion or ending the pull-to-refresh.
     */
    public interface EventCallBackComplete {
        void onComplete();
    }
    public interface RotationLayoutCallback {
        void onLayoutMeasured(int width, int height);
    }
    /**
     * The host side that the page depends on. getLoadUrl and getPageGroupId are read once per
     * initView, and the other methods are driven by page calls and pull-to-refresh. Only
     * page_xpe_callEvent checks the callback for null before using it.
     */
    public interface EventCallBack {
        void shareWXMessage(Object value);

        void linkMiniProgram(Object value);

        String getLoadUrl(Context context);

        void callEvent(String eventName, Object params, EventCallBackComplete complete);

        String getUserInfo();

        void onRefresh(EventCallBackComplete complete);

        String getPageGroupId();
    }

    private static final String TAG = FormInteractiveView.class.getSimpleName();
    private static final String INTERACTIVE_KEY = "__interactive_key";

    private WebView webView;
    private NormalRefreshView refreshView;
    private EventCallBack eventCallBack;
    private ViewObservable viewObservable = null;
    /**
     * Set when the app returns to the foreground while the web view is not shown. The global
     * layout listener clears it and notifies the page once the view is attached, shown and
     * visible.
     */
    private boolean markForTokenRefresh = false;
    /**
     * Holds the last degree passed to setRotationMode; only 90 triggers the deferred layout
     * handling.
     */
    private int rotateMode = 0;
    private boolean rotationApplied = false;
    /**
     * True between stopTheWorld and resumeTheWorld. Both methods check it, so a repeated call to
     * either one does nothing.
     */
    private boolean hasStop = false;
    private LinearLayout innerLayout;
    /**
     * Kept in a field so stopTheWorld can remove this same listener instance from the web view's
     * tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener tokenLayoutListener;

    public FormInteractiveView(Context context) {
        // Without a callback, initView loads about:blank and uses an empty page group id.
        this(context, null);
    }

    public FormInteractiveView(Context context, EventCallBack eventCallBack) {
        super(context);
        this.eventCallBack = eventCallBack;
        // The inflated header is added to the refresh view first and the inner layout second, so
        // the header comes before the content among its children.
        this.refreshView = new NormalRefreshView(context);
        View headView = LayoutInflater.from(context).inflate(com.ixrenix.apaas.widget.R.layout.webview_head, null);
        innerLayout = new LinearLayout(context);
        innerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        innerLayout.setOrientation(LinearLayout.VERTICAL);
        //头部的进度显示
        refreshView.addView(headView);
        refreshView.addView(innerLayout);
        addView(refreshView);
        setClipChildren(true);
        setClipToPadding(true);
        // Runs last because it adds the web view to innerLayout, which must already exist at that
        // point.
        initView(context);
    }

    /**
     * Returns the given context unchanged; every web view that initView creates gets its context
     * from here.
     */
    private Context getFixedContext(Context context) {
        return context;
    }

    /**
     * Creates and wires a fresh web view each time it runs, both from the constructor and again
     * from resumeTheWorld. Each run also registers the foreground observer and the layout listener
     * again, and stopTheWorld removes both.
     */
    private void initView(Context context) {
        Log.d(TAG, "initView: interactive webview");
        webView = new WebView(this.getFixedContext(context));

        // The third-party cookie setting applies to this web view instance only, so each rebuilt
        // web view sets it again.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptThirdPartyCookies(webView,true);

        innerLayout.addView(webView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        //将软键盘与交互视图绑定
        AndroidBug5497WorkaroundUtil.Companion.assistViewGroup(context, this);
        WebSettings settings = webView.getSettings();
        // Pages loaded from file URLs may access other file URLs and content from any origin.
        settings.setAllowUniversalAccessFromFileURLs(true);
        settings.setAllowFileAccessFromFileURLs(true);

        settings.setJavaScriptEnabled(true);
        //设置缩放
        settings.setBuiltInZoomControls(true);
        //隐藏缩放控件
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(true);

        // Single-column layout, overview mode and a wide viewport together make the page start out
        // fitted to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        //设置默认编码
        settings.setDefaultTextEncodingName("utf-8");
        settings.setLoadsImagesAutomatically(true);
        //启用本地dom存储
        settings.setDomStorageEnabled(true);
        //允许本地数据库
        settings.setDatabaseEnabled(true);
        //开启缓存功能
        settings.setAppCacheEnabled(true);
        //设置缓存路径
        settings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        settings.setAllowFileAccess(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        //移除系统默认注入的JS接口
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibility");
        webView.removeJavascriptInterface("accessibilityTraversal");
        // Without an event callback there is no page to load, so the view stays blank.
        String loadUrl = eventCallBack != null ? eventCallBack.getLoadUrl(getContext()) : "about:blank";
        // Both bridges are registered before the first load, so the page's scripts can find
        // pageObject and aPaaS. APaaSNative keeps the start URL so that it can reload it after
        // refreshRes and recognise the origin page when handing out tokens.
        webView.addJavascriptInterface(new PageToJava(), "pageObject");
        webView.addJavascriptInterface(new APaaSNative(loadUrl), "aPaaS");

        // Loads through XtWebViewUtil; refreshRes uses the same helper to reload originUrl.
        XtWebViewUtil.INSTANCE.loadUrl(webView,loadUrl);
        // Each registered extension may add its own JavaScript interface under the name it
        // reports. An extension that returns null adds nothing.
        for (WebViewExtension binder : FormInteractiveViewJSRegister.INSTANCE.getBinders()) {
            WebViewExtension.JSInterface jsInterface = binder.getJSInterface(webView);
            if (jsInterface!=null){
                String name = jsInterface.getName();
                webView.addJavascriptInterface(jsInterface, name);
            }
        }
        String pageGroupId = eventCallBack != null ? eventCallBack.getPageGroupId() : "";
        // A new random id is made on every initView, so a rebuilt web view logs under a new
        // request id but the same page group.
        String requestId = IdGeneratorKt.radomId(FlyEye.INSTANCE);
        webView.setWebViewClient(new XtLogWebViewClient(pageGroupId, requestId, loadUrl) {

            @Override
            public String getWebClientName() {
                return "InteractiveView";
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 如果是拨号，则进行特殊处理
                if (url != null && url.startsWith("tel:")) {
                    // tel: links open the dialer with the number filled in instead of loading in
                    // the web view, and returning true stops that load. Returning false lets every
                    // other URL load in place.
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    context.startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Runs after the parent handler and cancels the load, so a page with a certificate
                // error is not shown.
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s1) {
                super.onReceivedError(webView, i, s, s1);
                // This older error callback shows its description to the user as a short toast.
                Toast.makeText(FormInteractiveView.this.getContext(), s, Toast.LENGTH_SHORT).show();
                Log.d("interactive", "onReceivedError2: " + s);
            }

            @Override
            public void onReceivedError(WebView webView, WebResourceRequest request, WebResourceError webResourceError) {
                super.onReceivedError(webView, request, webResourceError);
                Log.d("interactive", "onReceivedError1: " + webResourceError.getErrorCode() + " " + webResourceError.getDescription());
                // Only main-frame failures are handled here; a failed sub-resource is just logged.
                // Of those, only a missing local file is reported and replaced with the bundled
                // file_not_found page.
                if (request.isForMainFrame()) {
                    int errorCode = webResourceError.getErrorCode();
                    // 处理文件不存在的错误
                    String description =  webResourceError.getDescription().toString();
                    if (description.equals("net::ERR_FILE_NOT_FOUND")) {
                        // The probe carries the error code, the description and the failing URL,
                        // plus the resource error details from the persistence layer. putAll lets
                        // those details overwrite any keys with the same names.
                        Map customProbeMap = new HashMap();
                        customProbeMap.put("errorCode", String.valueOf(errorCode));
                        customProbeMap.put("description", description);
                        customProbeMap.put("url", request.getUrl().toString());
                        Map apaasResourceNetworkErrorMsg = EnginePersistence.enginePersistence.buildResErrorMsg();
                        customProbeMap.putAll(apaasResourceNetworkErrorMsg);
                        ProbeKt.sendProbe(new CustomProbe(TAG, customProbeMap));
                        webView.loadUrl("file:///android_asset/file_not_found.html");
                    }
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap favicon) {
                super.onPageStarted(webView, url, favicon);
                // Forwards page start to each extension that supplies a client for this view's web
                // view; binders that return null are skipped.
                for (WebViewExtension binder : FormInteractiveViewJSRegister.INSTANCE.getBinders()) {
                    WebViewExtension.WVClient wvClient = binder.getWebViewClient(FormInteractiveView.this.webView);
                    if (wvClient!=null){
                        wvClient.onPageStarted(webView,url);
                    }
                }
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Forwards page finish the same way page start is forwarded.
                for (WebViewExtension binder : FormInteractiveViewJSRegister.INSTANCE.getBinders()) {
                    WebViewExtension.WVClient wvClient = binder.getWebViewClient(FormInteractiveView.this.webView);
                    if (wvClient!=null){
                        wvClient.onPageFinished(webView,s);
                    }
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback callback) {
                // Asks the user in a dialog that shows the requesting origin. OK grants access,
                // while Cancel or dismissing the dialog denies it, and the false third argument
                // means the choice is not kept for later requests.
                new AlertDialog.Builder(getContext())
                        .setMessage(origin)
                        .setPositiveButton(android.R.string.ok, (d, w) -> callback.invoke(origin, true, false))
                        .setNegativeButton(android.R.string.cancel, (d, w) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(d -> callback.invoke(origin, false, false))
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }
        });
        //将webview布局完成与Token刷新绑定,表单面板重新回到前台并显示时通知web页面刷新token
        tokenLayoutListener = () -> {
            Log.d(TAG, "web layout listener has been called " +
                    webView.isAttachedToWindow() + " " + webView.isShown() + " " + webView.getVisibility());
            // All four conditions must hold. The flag is set only by the foreground observer when
            // the view was hidden, so the page is told once, on the first layout after the view
            // becomes visible again.
            if (webView.isAttachedToWindow() && webView.isShown() && webView.getVisibility() == VISIBLE && markForTokenRefresh) {
                markForTokenRefresh = false;
                webView.evaluateJavascript("javascript:window.Native.onHostEnterForceground()", null);
            }
        };
        webView.getViewTreeObserver().addOnGlobalLayoutListener(tokenLayoutListener);
        //应用前后台状态绑定
        GlobalObservable.INSTANCE.addObserver(this, "onForeground", (obj) -> {
            Log.d(TAG, " isAttached: " + webView.isAttachedToWindow());
            Log.d(TAG, " isShown: " + webView.isShown());
            Log.d(TAG, " Visibility: " + webView.getVisibility());
            // isShown checks visibility up the whole ancestor chain. If the web view is showing,
            // the page is told at once; otherwise the notice waits for the layout listener.
            if (webView.isShown()) {
                webView.evaluateJavascript("javascript:window.Native.onHostEnterForceground()", null);
            } else {
                markForTokenRefresh = true;
            }
            return null;
        });
    }



    /**
     * Turns on pull-to-refresh. Each pull asks the host to refresh; when the host completes, the
     * page receives xpe_reciveData with empty data and status refresh, and the spinner ends. A
     * non-null EventCallBack is needed here.
     */
    public void openRefreshListener() {
        this.refreshView.setRefreshable(true);
        this.refreshView.setOnRefreshListener(new OnRefreshWebViewListener() {
            @Override
            public void onRefresh() {
                eventCallBack.onRefresh(new EventCallBackComplete() {
                    @Override
                    public void onComplete() {
                        webView.loadUrl("javascript:xpe_reciveData('','refresh')");
                        refreshView.refreshFinish(0);
                    }
                });

            }
        });
    }

    /**
     * Only turns pulling off; the listener set by openRefreshListener stays attached.
     */
    public void closeRefresh() {
        this.refreshView.setRefreshable(false);
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * For 90, the view is hidden until its first layout with a positive size, and then the
     * callback gets that width and height so the caller can pass values to applyRotation, which
     * makes the view visible again. Any other degree is only stored and leaves visibility
     * unchanged.
     */
    public void setRotationMode(int degree, RotationLayoutCallback callback) {
        rotateMode = degree;
        //预处理交互视图布局：用于在拿到布局大小的时候,因为要设置视图隐藏才能应用旋转效果，所以用onLayoutChange监听
        if (rotateMode == 90) {
            this.setVisibility(INVISIBLE);
            this.addOnLayoutChangeListener(new OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    int width = right - left;
                    int height = bottom - top;
                    // Layout passes with zero size are ignored. The listener removes itself on the
                    // first real size, so the callback fires once.
                    if (width > 0 && height > 0) {
                        FormInteractiveView.this.removeOnLayoutChangeListener(this);
                        callback.onLayoutMeasured(width, height);
                    }
                }
            });
        }
    }

    /**
     * Sizes the refresh view to width by height at the given margins and rotates it 90 degrees
     * about its centre. Example: width 1920 and height 1080 put the pivot at 960, 540. Any other
     * degree does nothing, so a view hidden by setRotationMode stays invisible.
     */
    public void applyRotation(int degree, int width, int height, int marginLeft, int marginTop) {
        if (degree == 90 && refreshView != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
            layoutParams.leftMargin = marginLeft;
            layoutParams.topMargin = marginTop;
            refreshView.setLayoutParams(layoutParams);
            refreshView.setPivotX(width / 2f);
            refreshView.setPivotY(height / 2f);
            refreshView.setRotation(90);
            rotationApplied = true;
            this.setVisibility(VISIBLE);
        }
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    /**
     * Does nothing; page data goes through refresh(String, String) instead.
     */
    @Override
    public void refresh(FormViewData<Object> formViewData) {

    }

    public void refresh(String data, String status) {
        // Builds a call such as xpe_reciveData({...},'ok'). data is inserted as raw script text,
        // so it has to be a valid JavaScript expression such as JSON, while status is wrapped in
        // single quotes.
        String loadUrl = "javascript:xpe_reciveData(" + data + ",'" + status + "')";
        if (webView != null) {
            webView.loadUrl(loadUrl);
        } else {
            Log.e(TAG,"webView have been destroy");
        }
    }

    /**
     * Returns a bitmap of the given web view at its unconstrained measured size. It returns null
     * when the web view is null or when capturing throws.
     */
    public Bitmap getWebViewCapture(Context context, WebView it) {
        if (it == null) {
            return null;
        }
        Context newContext = context != null ? context : it.getContext();
        Bitmap capture = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(capture);
        try {
            return getSystemWebViewBitmap(it);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Measures with UNSPECIFIED in both directions so the web view reports its full desired size,
     * lays it out at that size, and then draws it into a new ARGB_8888 bitmap of the same size. A
     * zero measured size makes createBitmap throw, and getWebViewCapture turns that into null.
     */
    private Bitmap getSystemWebViewBitmap(WebView webView) {
        webView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        webView.layout(0, 0, webView.getMeasuredWidth(), webView.getMeasuredHeight());
        webView.setDrawingCacheEnabled(true);
        webView.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(webView.getMeasuredWidth(),
                webView.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int iHeight = bitmap.getHeight();
        canvas.drawBitmap(bitmap, 0, iHeight, paint);
        webView.draw(canvas);
        return bitmap;
    }

    public WebView getWebView() {
        return webView;
    }

    /**
     * Acts only after stopTheWorld. It destroys the stopped web view and builds a new one with
     * initView, which loads the start URL again and registers the listeners again.
     */
    public void resumeTheWorld() {
        if (hasStop) {
            if (webView != null) {
                webView.destroy();
            }
            initView(getContext());
            hasStop = false;
        }
    }

    /**
     * Unregisters from the foreground observable and removes the layout listener first, so neither
     * can reach the web view after it is destroyed. It then detaches both clients, destroys the
     * web view and empties innerLayout.
     */
    public void stopTheWorld() {
        if (!hasStop) {
            GlobalObservable.INSTANCE.deleteObserverWithObserver(this);
            webView.getViewTreeObserver().removeOnGlobalLayoutListener(tokenLayoutListener);
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.destroy();
            innerLayout.removeAllViews();
            hasStop = true;
        }
    }

    /*
     * JS回调Java部分
     * */
    public class PageToJava {
        @JavascriptInterface
        public void debugConsole(String d) {
            Log.d(TAG, d);
        }

        @JavascriptInterface
        public String getType() {
            return "android";
        }

        /**
         * Called on the bridge thread, so the host call is posted to the main thread. The page
         * gets excel_completion only when it passed a non-null completion, whatever its value.
         */
        @JavascriptInterface
        public void page_xpe_callEvent(String eventName, String eventData, String completion) {
            Dispatcher.Companion.main(() -> {
                if (eventCallBack != null) {
                    eventCallBack.callEvent(eventName, eventData, new EventCallBackComplete() {
                        @Override
                        public void onComplete() {
                            //传入completion时才回调
                            if (completion != null) {
                                if (webView != null) {
                                    webView.loadUrl("javascript:excel_completion()");
                                } else {
                                    Log.e(TAG,"webview have been destroy");
                                }
                            }
                        }
                    });

                }
                return null;
            });

        }

        @JavascriptInterface
        public void page_xpe_userInfo(String callbackId) {
            // The user info is read on the bridge thread before the post. The reply always passes
            // 'true' and a fixed message, and userInfo is inserted as raw script, so it has to be
            // a JavaScript literal such as JSON. Nothing is sent when callbackId is null.
            String userInfo = eventCallBack.getUserInfo();//获取用户信息
            Dispatcher.Companion.main(() -> {
                if (callbackId != null && webView != null) {
                    String method = "javascript:excel_getUserInfo('true'," + "'it have error'" + "," + userInfo + ")";
                    webView.loadUrl(method);
                }
                return null;
            });
        }


        /*
         * 原生方法分享微信消息
         * */
        @JavascriptInterface
        public void page_xpe_shareWXMessage(String shareData, String callbackId) {
            // Passes the page's share data string straight to the host; no reply goes back to the
            // page.
            eventCallBack.shareWXMessage(shareData);
        }


        /*
         * 关联微信小程序
         * */
        @JavascriptInterface
        public void page_xpe_linkMiniProgram(String miniProgramData, String callbackId) {
            // Passes the page's data string straight to the host; no reply goes back to the page.
            eventCallBack.linkMiniProgram(miniProgramData);
        }
    }

    /*
     * 以aPaaS名称提供给页面调用的原生接口
     * */
    public class APaaSNative {
        /**
         * The URL loaded when this bridge was created. refreshRes reloads it, and isOriginPage
         * compares its scheme and authority with those of the current page.
         */
        private final String originUrl;
        public APaaSNative(String originUrl){
            this.originUrl = originUrl;
        }
        @JavascriptInterface
        public void refreshRes() {
                Log.d(TAG, "getTokenComplete");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> {
                    ProgressDialog  progressDialog = new ProgressDialog(ApplicationContext.Companion.getCurrentActivity(), "正在刷新");
                    Runnable runnable = () -> EnginePersistence.enginePersistence.reInitRes(new InitDataInternalCallback() {
                        @Override
                        public void progressReport(float progress, String message) {

                        }
                        @Override
                        public void progressReportFinished(Exception e) {
                            if (e != null) {
                                handler.post(() -> {
                                    progressDialog.closeProgress();
                                    Toast.makeText(getContext(), "下载失败,请检查网络后重试", Toast.LENGTH_LONG).show();
                                });
                            } else {
                                handler.post(() -> {
                                    progressDialog.closeProgress();
                                    XtWebViewUtil.INSTANCE.loadUrl(webView,originUrl);
                                });
                            }
                        }
                    });
                    new Thread(runnable).start();

                });

        }

        @JavascriptInterface
        public void getToken(String callback) {
            Log.d(TAG, "call inter get token");
            Handler handler = new Handler(Looper.getMainLooper());
            try{
                // The need-refresh check is inside the outer try, so an exception from it also
                // gives the empty answer.
                if (RefreshToken.Companion.isNeedRefreshToken()) {
                    Runnable runnable = () -> {
                        BizTaskGroup bizTaskGroup = new BizTaskGroup();
                        try {
                            // The refresh is requested as a task from a new BizTaskGroup. An error
                            // from the refresh and an error from requesting it both lead to
                            // getTokenComplete().
                            bizTaskGroup.request(JvmClassMappingKt.getKotlinClass(RefreshToken.class), (refreshToken) -> {
                                try {
                                    refreshToken.refreshToken();
                                    handler.post(() -> {
                                        String tokenData = getCurrentTokenData();
                                        String method = "getTokenComplete(" + tokenData + ")";
                                        Log.d(TAG, method);
                                        webView.evaluateJavascript(method,null);
                                    });
                                } catch (Exception e2) {
                                    handler.post(() -> webView.evaluateJavascript("getTokenComplete()",null));
                                }
                                return null;
                            });
                        } catch (Exception e1) {
                            handler.post(() -> webView.evaluateJavascript("getTokenComplete()",null));
                        }
                    };
                    new Thread(runnable).start();
                } else {
                    handler.post(() -> {
                        String tokenData = getCurrentTokenData();
                        String method = "getTokenComplete(" + tokenData + ")";
                        webView.evaluateJavascript(method,null);
                    });
                }
            } catch (Exception e) {
                handler.post(() -> webView.evaluateJavascript("getTokenComplete()",null));
            }
        }

        /**
         * Compares only scheme and authority, so any path on the same host counts as the origin
         * page. Hosts that differ only in letter case match, while schemes must match exactly. The
         * result is false when either URL is unknown.
         */
        private boolean isOriginPage() {
            if (webView == null || webView.getUrl() == null || originUrl == null) {
                return false;
            }
            Uri current = Uri.parse(webView.getUrl());
            Uri origin = Uri.parse(originUrl);
            // A local page's "file:/x" comes back as "file:///x", so a missing authority and an
            // empty one count as the same.
            String currentAuthority = current.getAuthority() == null ? "" : current.getAuthority();
            String originAuthority = origin.getAuthority() == null ? "" : origin.getAuthority();
            return TextUtils.equals(current.getScheme(), origin.getScheme())
                    && currentAuthority.equalsIgnoreCase(originAuthority);
        }

        /**
         * Returns JSON with token, refreshToken and tokenExpires from TokenStore, or an empty
         * string once the page has left the origin. Tokens therefore only reach the origin page.
         * By default Gson leaves out keys whose value is null.
         */
        private String getCurrentTokenData() {
            if (!isOriginPage()) {
                return "";
            }
            Map resultData = new HashMap();
            resultData.put("token", TokenStore.INSTANCE.getToken());
            resultData.put("refreshToken", TokenStore.INSTANCE.getRefreshToken());
            resultData.put("tokenExpires", TokenStore.INSTANCE.getTokenExpires());
            return new Gson().toJson(resultData);
        }
    }
}
