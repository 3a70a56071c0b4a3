// Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptorFactory; not the SDK itself.
package com.amap.api.maps.model;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) { return new BitmapDescriptor(bitmap); }
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(resId); }
    public static BitmapDescriptor fromView(View view) { return new BitmapDescriptor(view); }
}
