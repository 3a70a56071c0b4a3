/*
 * Shows a review page in a WebView built in code and returns what the page reports through a
 * static callback. The page is sfa.html from the configured script directory when that file
 * exists, else the bundled asset copy. Once loading finishes, the intent's "result" extra is
 * pushed into the page. The page answers through callResultData, whose parsed bean is kept in
 * jsResult. finish() hands jsResult to the callback and tears the WebView down.
 */
package net.dalrezo.aidetect.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.constraintlayout.widget.Constraints;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.ixrenix.enginesdk.utils.ToastUtils;

import java.io.File;

import net.dalrezo.aidetect.Config;
import net.dalrezo.aidetect.R;
import net.dalrezo.aidetect.XwAiSdk;
import net.dalrezo.aidetect.bean.JsResultBean;
import net.dalrezo.aidetect.utils.LogUtils;

public class ReviewActivity extends AppCompatActivity {
    WebView webView;
    /**
     * Written by callResultData on the WebView's bridge thread and read by finish() on the main
     * thread; volatile makes the last write visible. Stays null if the page never reports.
     */
    private volatile JsResultBean jsResult;

    /**
     * Static, so it must be set through setCallback before the activity finishes; finish() clears
     * it, so each launch needs a new registration.
     */
    static Callback callback;
    private ConstraintLayout container;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setStatusBarColor(Color.parseColor("#417AE7"));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        setContentView(R.layout.activity_review);
        container=findViewById(R.id.result_layout);
        ConstraintLayout nav = findViewById(R.id.nav);
        ImageButton closeBtn = findViewById(R.id.close_button);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        webView = new WebView(getApplicationContext());
        webView.setId(View.generateViewId());
        // Height 0 is match-constraints: with the four connections below, the WebView fills the
        // space from the nav bar's bottom to the container's bottom. The set is cloned after
        // addView so it already includes the new view.
        container.addView(webView,new Constraints.LayoutParams(Constraints.LayoutParams.MATCH_PARENT,0));
        ConstraintSet constraintSet=new ConstraintSet();
        constraintSet.clone(container);
        constraintSet.connect(webView.getId(),ConstraintSet.TOP,nav.getId(),ConstraintSet.BOTTOM);
        constraintSet.connect(webView.getId(),ConstraintSet.START,container.getId(),ConstraintSet.START);
        constraintSet.connect(webView.getId(),ConstraintSet.END,container.getId(),ConstraintSet.END);
        constraintSet.connect(webView.getId(),ConstraintSet.BOTTOM,container.getId(),ConstraintSet.BOTTOM);
        constraintSet.applyTo(container);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //支持通过JS打开新窗口
        webSettings.setJavaScriptEnabled(true);  //启用JS脚本
        webSettings.setBuiltInZoomControls(true);  //显示放大缩小按钮
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);  //支持缩放
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);

        // With no config the bundled asset is kept and a toast reports the problem; with a config,
        // the external copy is used only if it exists on disk.
        Config config = XwAiSdk.getInstance().getConfig();
        String assetPath="file:///android_asset/review/sfa.html";
        if(config != null) {
            File file = new File(XwAiSdk.getInstance().getConfig().getSfaJsPath()+"/review/sfa.html");
            if(file.exists()){
                assetPath="file://"+ XwAiSdk.getInstance().getConfig().getSfaJsPath()+"/review/sfa.html";
            }
        } else {
            ToastUtils.showToast(this,"配置异常");
        }
        // Exposes this activity to page script as aisdk; only @JavascriptInterface methods such as
        // callResultData are reachable.
        webView.addJavascriptInterface(this,"aisdk");
        webView.loadUrl(assetPath);
        webView.setWebViewClient(new WebViewClient() {     //设置WebView属性,使用页面在WebView里面打开
            //页面加载完成时调用
            @Override
            public void onPageFinished(WebView view, String url)
            {
                loadLocalJS();
            }

        });

    }
    private void loadLocalJS() {
        // A missing or non-JSON extra becomes loadAppData(null); valid JSON passes through as a
        // literal, e.g. {"a":1} gives loadAppData({"a":1}).
        String resultStr = "loadAppData(" + toJsonLiteral(getIntent().getStringExtra("result")) + ")";
        LogUtils.d(resultStr);
        webView.evaluateJavascript("javascript:"+resultStr, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
            }
        });
    }

    /**
     * Parsing and re-serializing with Gson makes the text spliced into the script well-formed
     * JSON, which is also a valid JavaScript expression. Malformed input yields "null", and so
     * does null input, since Gson parses it to null and writes null as "null".
     */
    private static String toJsonLiteral(String json) {
        Gson gson = new Gson();
        try {
            JsonElement element = gson.fromJson(json, JsonElement.class);
            return gson.toJson((Object) element);
        } catch (JsonParseException e) {
            return "null";
        }
    }

    public static void setCallback(Callback callback) {
        ReviewActivity.callback = callback;
    }

    @JavascriptInterface
    public void callResultData(String resultStr) {
        Log.d("aisdk",resultStr);
        Gson gson = new Gson();
        jsResult = gson.fromJson(resultStr, JsResultBean.class);
    }

    @Override
    public void finish() {
        super.finish();
        if(callback != null) {
            callback.reviewActivityFinish(jsResult);
        }
        if(webView != null){
            webView.loadDataWithBaseURL(null,"","text/html", "utf-8", null);
            webView.clearHistory();
            container.removeView(webView);
            webView.destroy();
            webView=null;
        }
        callback = null;
    }

    @Override
    protected void onDestroy() {
        // Covers exits that do not go through finish(); after finish() webView is already null and
        // nothing is done here.
        if(webView != null){
            container.removeView(webView);
            webView.destroy();
            webView=null;
        }
        super.onDestroy();
    }

    public interface Callback{
        void reviewActivityFinish(JsResultBean jsResultBean);
    }
}
