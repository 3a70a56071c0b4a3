// Stand-in for AMap's com.amap.api.maps.TextureMapView; not the SDK itself: the same plain view as MapView.
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) { super(context); }
    public TextureMapView(Context context, AttributeSet attrs) { super(context, attrs); }
}
