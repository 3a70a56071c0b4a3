// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.model.BitmapDescriptorFactory; not the SDK itself.
package com.tencent.tencentmap.mapsdk.maps.model;

import android.view.View;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
    public static BitmapDescriptor fromView(View view) { return new BitmapDescriptor(view); }
}
