// Stand-in for Tencent's com.tencent.map.geolocation.TencentLocationListener; not the SDK itself.
package com.tencent.map.geolocation;

public interface TencentLocationListener {
    void onLocationChanged(TencentLocation location, int error, String reason);
    void onStatusUpdate(String name, int status, String desc);
}
