/*
 * Callback with four hooks: a completed AMapLocation, an address resolved for a GPS LatLng, a
 * changed Android Location, and a GPS status event code.
 */
package net.quarora.apaas.lbs.location;

import android.location.Location;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

/**
 * @功能描述：定位回调
 */

public interface LocationCallback {

    void onLocationCompleted(AMapLocation aMapLocation);

    void afterGetAddressByGpsLatLng(LatLng latLng, String address);

    void onGpsLocationChanged(Location location);

    void onGpsStatusChanged(int event);


}
