// Stand-in for Tencent's com.tencent.map.geolocation.TencentLocationManagerOptions; not the SDK itself.
package com.tencent.map.geolocation;

public class TencentLocationManagerOptions {
    public static void setKey(String key) {}
    public static void setDebuggable(boolean debuggable) {}
}
