// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.LocationSource; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);
    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
