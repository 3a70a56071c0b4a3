// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.TencentMapInitializer; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps;

public class TencentMapInitializer {
    public static void setAgreePrivacy(boolean agree) {}
}
