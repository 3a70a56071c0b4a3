// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.TencentMapOptions; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMapOptions {
    private String mapKey;

    public TencentMapOptions setMapKey(String key) { mapKey = key; return this; }
}
