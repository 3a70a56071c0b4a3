/*
 * Shows a customer-service web page in a WebView built in code and added to onlineservice_layout.
 * The URL comes from the last login's enterprise info, falling back to Default_URL when that field
 * is empty. A file-chooser request from the page stores the page's callback and opens the system
 * content picker, and onActivityResult hands the picked URI back through it. Downloads go to
 * whatever app handles ACTION_VIEW for the URL, and onDestroy detaches and destroys the WebView
 * before the superclass runs.
 */
package com.ixrenix.quarora.apaas.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB;
import com.ixrenix.apaas.widget.activity.NavigationActivity;
import com.ixrenix.apaas.widget.util.AndroidBug5497WorkaroundUtil;
import com.ixrenix.smartsfa.R;

public class OnlineServiceActivity extends NavigationActivity {

    private LinearLayout onlineservice_layout;
    private WebView webView;
    /**
     * Pending chooser callbacks; onActivityResult returns early when both are null.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadCallbackAboveL;
    private final static int FILE_SELECT_CODE = 0;
    private static final String Default_URL = "https://im.7x24cc.com/phone_webChat.html?accountId=YOUR_ACCOUNT_ID&chatId=YOUR_CHAT_ID";
    private String onlineServiceUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onlineservice);
        checkOnlineServiceUrl();
        init();
    }

    /**
     * Must run before init, which loads onlineServiceUrl. If reading the login info throws, the
     * exception is logged and the URL keeps its initial value.
     */
    private void checkOnlineServiceUrl() {
        try {
            String onlineservice = UserInfoDB.getLastLoginEntInfo().onlineservice;
            if (!TextUtils.isEmpty(onlineservice)) {
                onlineServiceUrl = onlineservice;
            } else {
                onlineServiceUrl = Default_URL;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        getNavigationBar().setTitle("在线客服");
        onlineservice_layout = (LinearLayout) findViewById(R.id.onlineservice_layout);

        // getFixedContext returns the activity unchanged, so the WebView uses the activity as its
        // context.
        webView = new WebView(getFixedContext(this));

        WebViewClient mWebViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link loads in this same WebView; returning true stops the system from
                // handing it to another app.
                view.loadUrl(url);
                return true;
            }
        };

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);

        setting.setBuiltInZoomControls(true); // 显示放大缩小 controler
        setting.setDisplayZoomControls(false); // 不显示缩放按钮
        setting.setSupportZoom(true); // 可以缩放
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setLoadsImagesAutomatically(true);  //支持自动加载图片
        setting.setBlockNetworkImage(false);
        // Compatibility mode lets an HTTPS page load some HTTP content, such as images.
        setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        //enable database
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        getApplicationContext().getCacheDir().getAbsolutePath();
        // Local file access is allowed, but a page loaded from a file URL can't read other file
        // URLs.
        setting.setAllowFileAccess(true);
        setting.setAllowFileAccessFromFileURLs(false);

        webView.setDownloadListener(new FileDownloadListener());
        webView.loadUrl(onlineServiceUrl);

        webView.setWebChromeClient(new WebChromeClient() {
            //For Android > 5
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // The callback is kept until onActivityResult answers it, and the page waits for
                // that reply.
                mUploadCallbackAboveL = filePathCallback;
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                // 设置类型为任意类型
                intent.setType("*/*");
                // FILE_SELECT_CODE tags the request so onActivityResult can tell this result apart
                // from others.
                startActivityForResult(Intent.createChooser(intent, "File Browser"), FILE_SELECT_CODE);
                return true;
            }
        });

        webView.setWebViewClient(mWebViewClient);

        LinearLayout.LayoutParams webviewLastParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        onlineservice_layout.addView(webView, webviewLastParams3);


        AndroidBug5497WorkaroundUtil.Companion.assistViewGroup(getFixedContext(this), onlineservice_layout);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any other request are ignored.
        if (requestCode != FILE_SELECT_CODE) {
            return;
        }

        if (this.mUploadMessage == null && this.mUploadCallbackAboveL == null)
            return;

        Uri uri = null;
        if (data != null && resultCode == RESULT_OK){
            uri = data.getData();
        }

       // The array callback takes precedence; the single-URI callback only gets uri when no array
       // callback is pending, and uri stays null unless the pick succeeded with data.
       if (this.mUploadCallbackAboveL != null) {
           webViewOpenFileChooser(requestCode, resultCode, data);
       } else if (this.mUploadMessage != null){
           this.mUploadMessage.onReceiveValue(uri);
           this.mUploadMessage = null;
       }
    }


    public void webViewOpenFileChooser(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILE_SELECT_CODE) {
            // For Android >= 5.0
            if (resultCode == RESULT_OK) {
                // Only one picked file is passed on; a result with no data sends null instead of
                // an empty array.
                try {
                    // this is only one file chooser, if there are two file chooser, this should must add the second data to results
                    Uri[] results = (data == null || data.getData() == null) ? null : new Uri[]{data.getData()};
                    mUploadCallbackAboveL.onReceiveValue(results);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (resultCode == RESULT_CANCELED) {
                // Cancelling still answers the page, with null, and clears the callback.
                mUploadCallbackAboveL.onReceiveValue(null);
                mUploadCallbackAboveL = null;
            }


        }

    }

    /**
     * Looks up the MediaStore DATA column for the URI and returns the first row's value, or null
     * when the query yields no row.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
        int column_index = 0;
        String path = null;
        if (cursor.moveToFirst()) {
            column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
        }
        cursor.close();
        return path;
    }

    @Override
    protected void onDestroy() {
        // destroy expects a WebView already removed from the view hierarchy, so it is detached and
        // stopped first; nulling webView makes a second pass skip this block.
        if (webView != null) {
            onlineservice_layout.removeView(webView);
            webView.stopLoading();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }

        super.onDestroy();
    }

    class FileDownloadListener implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            // If no app handles the URL, the ActivityNotFoundException is logged and nothing else
            // happens.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private Context getFixedContext(Context context) {
        return context;
    }
}
