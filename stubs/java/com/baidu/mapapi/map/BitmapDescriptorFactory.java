// Stand-in for Baidu's com.baidu.mapapi.map.BitmapDescriptorFactory; not the SDK itself.
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
    public static BitmapDescriptor fromView(View view) { return new BitmapDescriptor(view); }
}
