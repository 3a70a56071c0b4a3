// Stand-in for AMap's com.amap.api.services.poisearch.PoiResult; not the SDK itself.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois = new ArrayList<>();

    public ArrayList<PoiItem> getPois() { return pois; }
    public int getPageCount() { return 0; }
}
