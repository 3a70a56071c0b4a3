// Stand-in for AMap's com.amap.api.maps.model.CustomMapStyleOptions; not the SDK itself.
package com.amap.api.maps.model;

public final class CustomMapStyleOptions {
    private boolean enable;
    private String styleDataPath, styleExtraPath;

    public CustomMapStyleOptions setEnable(boolean e) { enable = e; return this; }
    public CustomMapStyleOptions setStyleDataPath(String p) { styleDataPath = p; return this; }
    public CustomMapStyleOptions setStyleExtraPath(String p) { styleExtraPath = p; return this; }
}
