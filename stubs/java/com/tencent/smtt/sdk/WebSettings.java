// Stand-in for Tencent X5/TBS SDK com.tencent.smtt.sdk.WebSettings: hands each setting on to the
// system WebView's android.webkit.WebSettings (settings the system WebView lacks are kept only).
package com.tencent.smtt.sdk;

public class WebSettings {
    public static final int LOAD_DEFAULT = android.webkit.WebSettings.LOAD_DEFAULT;
    public static final int LOAD_CACHE_ELSE_NETWORK = android.webkit.WebSettings.LOAD_CACHE_ELSE_NETWORK;
    public static final int LOAD_NO_CACHE = android.webkit.WebSettings.LOAD_NO_CACHE;
    public static final int LOAD_CACHE_ONLY = android.webkit.WebSettings.LOAD_CACHE_ONLY;

    public enum LayoutAlgorithm { NORMAL, SINGLE_COLUMN, NARROW_COLUMNS }

    public enum PluginState { ON, ON_DEMAND, OFF }

    private final android.webkit.WebSettings s;
    private LayoutAlgorithm layoutAlgorithm = LayoutAlgorithm.NARROW_COLUMNS;
    private PluginState pluginState = PluginState.OFF;

    WebSettings(android.webkit.WebSettings s) { this.s = s; }

    public boolean getJavaScriptEnabled() { return s.getJavaScriptEnabled(); }
    public void setJavaScriptEnabled(boolean v) { s.setJavaScriptEnabled(v); }
    public void setJavaScriptCanOpenWindowsAutomatically(boolean v) { s.setJavaScriptCanOpenWindowsAutomatically(v); }
    public boolean getUseWideViewPort() { return s.getUseWideViewPort(); }
    public void setUseWideViewPort(boolean v) { s.setUseWideViewPort(v); }
    public boolean getLoadsImagesAutomatically() { return s.getLoadsImagesAutomatically(); }
    public void setLoadsImagesAutomatically(boolean v) { s.setLoadsImagesAutomatically(v); }
    public boolean getBlockNetworkImage() { return s.getBlockNetworkImage(); }
    public void setBlockNetworkImage(boolean v) { s.setBlockNetworkImage(v); }
    public boolean getLoadWithOverviewMode() { return s.getLoadWithOverviewMode(); }
    public void setLoadWithOverviewMode(boolean v) { s.setLoadWithOverviewMode(v); }
    public boolean getDomStorageEnabled() { return s.getDomStorageEnabled(); }
    public void setDomStorageEnabled(boolean v) { s.setDomStorageEnabled(v); }
    public boolean getDatabaseEnabled() { return s.getDatabaseEnabled(); }
    public void setDatabaseEnabled(boolean v) { s.setDatabaseEnabled(v); }
    public String getDefaultTextEncodingName() { return s.getDefaultTextEncodingName(); }
    public void setDefaultTextEncodingName(String v) { s.setDefaultTextEncodingName(v); }
    public boolean getBuiltInZoomControls() { return s.getBuiltInZoomControls(); }
    public void setBuiltInZoomControls(boolean v) { s.setBuiltInZoomControls(v); }
    public boolean getDisplayZoomControls() { return s.getDisplayZoomControls(); }
    public void setDisplayZoomControls(boolean v) { s.setDisplayZoomControls(v); }
    public void setSupportZoom(boolean v) { s.setSupportZoom(v); }
    public boolean getAllowFileAccess() { return s.getAllowFileAccess(); }
    public void setAllowFileAccess(boolean v) { s.setAllowFileAccess(v); }
    public boolean getAllowContentAccess() { return s.getAllowContentAccess(); }
    public void setAllowContentAccess(boolean v) { s.setAllowContentAccess(v); }
    public boolean getAllowFileAccessFromFileURLs() { return s.getAllowFileAccessFromFileURLs(); }
    public void setAllowFileAccessFromFileURLs(boolean v) { s.setAllowFileAccessFromFileURLs(v); }
    public boolean getAllowUniversalAccessFromFileURLs() { return s.getAllowUniversalAccessFromFileURLs(); }
    public void setAllowUniversalAccessFromFileURLs(boolean v) { s.setAllowUniversalAccessFromFileURLs(v); }
    public int getMixedContentMode() { return s.getMixedContentMode(); }
    public void setMixedContentMode(int v) { s.setMixedContentMode(v); }
    public int getCacheMode() { return s.getCacheMode(); }
    public void setCacheMode(int v) { s.setCacheMode(v); }
    public LayoutAlgorithm getLayoutAlgorithm() { return layoutAlgorithm; }

    public void setLayoutAlgorithm(LayoutAlgorithm v) {
        layoutAlgorithm = v;
        s.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.valueOf(v.name()));
    }

    public PluginState getPluginState() { return pluginState; }
    public void setPluginState(PluginState v) { pluginState = v; }
    // App cache is gone from the system WebView: kept as no-ops.
    public void setAppCacheEnabled(boolean v) { }
    public void setAppCachePath(String v) { }
}
