package com.ixrenix.apaas.widget.view.webview;

/** The user pulled the web page down to refresh it. */
public interface OnRefreshWebViewListener {
    void onRefresh();
}
