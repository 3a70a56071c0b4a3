package com.ixrenix.apaas.widget.filedisplay;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.File;

/** Shows a downloaded document inside the screen (in a WebView, which reads text, HTML and image files). */
public class FileTbsReaderView extends FrameLayout {
    private WebView webView;

    public FileTbsReaderView(Context context) {
        super(context);
    }

    public FileTbsReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void displayFile(File file) {
        if (file == null || !file.exists()) return;
        if (webView == null) {
            webView = new WebView(getContext());
            webView.getSettings().setAllowFileAccess(true);
            addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        webView.loadUrl(Uri.fromFile(file).toString());
    }

    public void onStopDisplay() {
        if (webView != null) {
            webView.stopLoading();
            removeView(webView);
            webView.destroy();
            webView = null;
        }
    }
}
