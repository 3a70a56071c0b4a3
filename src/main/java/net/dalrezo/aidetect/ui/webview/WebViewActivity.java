// The AI camera's guide page: shows the page at extra WEB_VIEW_FILE_URL under the title WEB_VIEW_TITLE_TEXT.
package net.dalrezo.aidetect.ui.webview;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class WebViewActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getStringExtra("WEB_VIEW_TITLE_TEXT"));
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("WEB_VIEW_FILE_URL"));
    }
}
