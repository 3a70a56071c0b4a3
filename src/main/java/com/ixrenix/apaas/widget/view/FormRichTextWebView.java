/*
 * A form WebView that renders HTML strings with JavaScript, zoom and storage turned on. It tells a
 * single listener when a page load reaches full progress, and it passes results to page scripts
 * through one fixed JavaScript function. It can also capture its own content as an RGB_565 bitmap
 * and save it to a file with a JPEG name: getBitmapFromWebview builds the JSON description and the
 * ImageUri, then saveScreenshotBitmap draws through getSystemWebviewBitmap and compresses the
 * result to disk. onKeyDown and onVMBackPressed both go back only when needGoBack is set and the
 * WebView has history, and onPause and onResume switch JavaScript off and on around the platform
 * pause.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.photolib.core.ImageLoader;
import com.ixrenix.apaas.photolib.core.ImageUri;
import com.ixrenix.apaas.photolib.util.PhotoUtils;
import com.ixrenix.apaas.utils.ApplicationContext;
import com.ixrenix.apaas.utils.PathConstant;

import java.util.UUID;

public class FormRichTextWebView extends WebView {

    /**
     * When false, both back paths skip in-page history and leave the back event to the caller.
     */
    public boolean needGoBack = true;
    /**
     * Holds the last HTML body given to loadData, without the appended domain text.
     */
    private String mHtmlCode;
    private WebViewPageListener webViewPageListener;
    /**
     * Replaced on each getBitmapFromWebview call, before the file is written; null until the first
     * capture.
     */
    private ImageUri screenShotUri;


    public interface WebViewPageListener {
        void onPageFinished();
    }

    public FormRichTextWebView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        setVerticalScrollBarEnabled(true);
        setHorizontalScrollBarEnabled(true);
        WebSettings webSettings = getSettings();
        // refreshHtmlContent needs JavaScript because it calls a function on the page; onPause and
        // onResume switch it off and back on.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // A wide viewport with overview mode lays pages out at their natural width and zooms out
        // to fit, which is why the screenshot code compares the measured width with the screen
        // width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置图片加载
        webSettings.setLoadsImagesAutomatically(true);
        //开启本地DOM存储
        webSettings.setDomStorageEnabled(true);
        //开启数据库缓存
        webSettings.setDatabaseEnabled(true);
        //开启应用缓存
        webSettings.setAppCacheEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCachePath(getContext().getCacheDir().getAbsolutePath());
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据

        /**
         * 允许插件
         */
        webSettings.setPluginState(WebSettings.PluginState.ON);

        // Removing these bridge names means no page script can reach them through this WebView.
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");


        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets this WebView load every link itself rather than handing it
                // to another app.
                return false;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 默认处理：取消加载
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // The platform's description string is shown as a short toast for each load error.
                Toast.makeText(getContext(), description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can be reported more than once during a load, so the listener is
                // called only when progress reads 100.
                if (view.getProgress() == 100) {
                    if (webViewPageListener != null) {
                        webViewPageListener.onPageFinished();
                    }
                }
            }
        });

        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                super.onReceivedIcon(view, icon);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                super.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // The origin is shown as the dialog message; OK grants access, while cancel or
                // dismissing the dialog denies it, and in every case the choice is not retained
                // because the third argument is false.
                new AlertDialog.Builder(getContext())
                        .setMessage(origin)
                        .setPositiveButton(android.R.string.ok, (d, w) -> callback.invoke(origin, true, false))
                        .setNegativeButton(android.R.string.cancel, (d, w) -> callback.invoke(origin, false, false))
                        .setOnCancelListener(d -> callback.invoke(origin, false, false))
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


        });
    }


    @Override
    public void onResume() {
        getSettings().setJavaScriptEnabled(true);
        super.onResume();
    }

    @Override
    public void onPause() {
        getSettings().setJavaScriptEnabled(false);
        super.onPause();
    }

    // 本地加载
    public void loadData(String data, String domain) {
        // Empty or null data is ignored and leaves both the current page and mHtmlCode as they
        // were; otherwise domain is appended as plain text after the HTML and loaded with no base
        // URL.
        if (!TextUtils.isEmpty(data)) {
            mHtmlCode = data;
            loadDataWithBaseURL(null, mHtmlCode + domain, "text/html", "utf-8", null);
        }
    }

    // 重写回退按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed only when needGoBack is set and there is history to return to;
        // otherwise the default WebView handling gets the key.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && needGoBack && canGoBack()) {
            goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Follows the same rule as onKeyDown for callers that route the back press themselves; false
     * tells the caller to handle back on its own.
     */
    public boolean onVMBackPressed() {
        if (needGoBack && canGoBack()) {
            goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }
        return false;
    }


    /**
     * 回调js函数
     *
     * @param result
     * @param cal    回调js函数名称
     */
    public void refreshHtmlContent(String result, String cal) {
        // Builds a call javacalljswith('name','result') with both arguments escaped as
        // single-quoted JS strings; the value the script returns is ignored.
        String methodName = cal;
        // Must be called from the main thread of the process
        evaluateJavascript("javascript:" + "javacalljswith('" + escapeJs(methodName) + "','" + escapeJs(result) + "')",
                new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {
                    }
                });
    }

    // 转义为js单引号字符串内容
    private static String escapeJs(String value) {
        // Backslashes are escaped first so the backslashes added for quotes and line breaks are
        // not doubled again, e.g. a'b\ becomes a\'b\\; a null value becomes the text null through
        // String.valueOf.
        return String.valueOf(value)
                .replace("\\", "\\\\")
                .replace("'", "\\'")
                .replace("\n", "\\n")
                .replace("\r", "\\r");
    }

    public void setWebViewPageListener(WebViewPageListener webViewPageListener) {
        this.webViewPageListener = webViewPageListener;
    }

    public Bitmap getSystemWebviewBitmap() {
        // Scrollbars are hidden so that they are not drawn into the bitmap.
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // Unspecified measure specs make the view report its full content size rather than the
        // on-screen size.
        this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int screenWidth = PhotoUtils.getScreenWidth(ApplicationContext.Companion.getContext());
        int screenHeight = PhotoUtils.getScreenHeight(ApplicationContext.Companion.getContext());
        int webViewWidth = this.getMeasuredWidth();

        // Content more than 100 px wider than the screen is zoomed down before drawing; otherwise
        // the measured size is used, and a zero size falls back to a bitmap the size of the
        // screen.
        if (webViewWidth - screenWidth > 100) {
            int oldScrollX = this.getScrollX();
            int oldScrollY = this.getScrollY();
            // For example, a screen width of 1080 and a view width of 2160 give a scale of 0.5;
            // any result below 0.01 is raised to 0.011.
            float scale = screenWidth / (float) webViewWidth;
            if (scale < 0.01F) {
                scale = 0.011F;
            }
            this.zoomBy(scale);
            float newContentWidth = this.getMeasuredWidth();
            float newContentHeight = this.getMeasuredHeight();
            // The bitmap is the measured size times scale, so 2160 x 4000 at 0.5 gives 1080 x
            // 2000.
            Bitmap screenshot = Bitmap.createBitmap((int) (newContentWidth * scale), (int) (newContentHeight * scale), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(screenshot);
            this.draw(c);
            // The inverse factor, 2.0 in the example above, restores the zoom before the old
            // scroll position is put back.
            float backScale = webViewWidth / (float) screenWidth;
            if (backScale < 0.01F) {
                backScale = 0.011F;
            }
            this.zoomBy(backScale);
            this.scrollTo(oldScrollX, oldScrollY);
            this.setVerticalScrollBarEnabled(true);
            this.setHorizontalScrollBarEnabled(true);
            return screenshot;
        } else if (this.getMeasuredWidth() != 0 && this.getMeasuredHeight() != 0) {
            Bitmap screenshot = Bitmap.createBitmap(this.getMeasuredWidth(), this.getMeasuredHeight(), Bitmap.Config.RGB_565);
            Canvas c = new Canvas(screenshot);
            this.draw(c);
            return screenshot;
        } else {
            // Reached when the measured width or height is 0, so the bitmap is sized to the screen
            // instead.
            Bitmap screenshot = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565);
            Canvas c = new Canvas(screenshot);
            this.draw(c);
            return screenshot;
        }
    }

    /**
     * Writes at quality 100; any exception reaches getBitmapFromWebview, which turns it into a
     * null result.
     */
    private void saveScreenshotBitmap(String path) {
        Bitmap bitmap = getSystemWebviewBitmap();
        PhotoUtils.compressBitmapToFile(bitmap, path, 100);
    }

    /**
     * For "screenshot" and "fileInfo", the object gets the UUID file name, the time from
     * ImageLoader, and empty watermark and storage fields, and fileInfo also adds the full save
     * path; any other type leaves one empty object in the array. Returns null if saving throws.
     */
    public JsonArray getBitmapFromWebview(String captueType) {
        String pathNamecapture = UUID.randomUUID().toString() + ".jpg";

        String savePath = PathConstant.IMAGEPATH + "/" + pathNamecapture;

        JsonArray codeArray = new JsonArray();
        JsonObject jsonObject = new JsonObject();
        String trueTime = ImageLoader.INSTANCE.getTrueTime();
        if ("screenshot".equals(captueType)) {
            jsonObject.addProperty("source", pathNamecapture);
            jsonObject.addProperty("datetime", trueTime);
            jsonObject.addProperty("watermark", "");
            jsonObject.addProperty("storage", "");
        }
        if ("fileInfo".equals(captueType)) {
            jsonObject.addProperty("source", pathNamecapture);
            jsonObject.addProperty("datetime", trueTime);
            jsonObject.addProperty("watermark", "");
            jsonObject.addProperty("storage", "");
            jsonObject.addProperty("filePath", savePath);
        }

        codeArray.add(jsonObject);

        // Filled before the save, so getScreenShotUri describes this attempt even when writing the
        // file fails.
        screenShotUri = new ImageUri();
        screenShotUri.createtime = trueTime;
        screenShotUri.fileName = pathNamecapture;
        screenShotUri.localPath = savePath;

        try {
            saveScreenshotBitmap(savePath);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return codeArray;
    }

    public ImageUri getScreenShotUri() {
        return screenShotUri;
    }

}
