// Stand-in for Tencent's com.tencent.tencentmap.mapsdk.maps.MapView; not the SDK itself: a plain
// FrameLayout holding a TencentMap.
package com.tencent.tencentmap.mapsdk.maps;

import android.content.Context;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private final TencentMap map = new TencentMap();

    public MapView(Context context, TencentMapOptions options) { super(context); }

    public TencentMap getMap() { return map; }
    public void onResume() {}
    public void onPause() {}
    public void onDestroy() { map.clear(); }
}
