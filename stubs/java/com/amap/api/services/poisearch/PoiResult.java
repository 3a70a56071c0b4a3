// Stand-in for AMap's com.amap.api.services.poisearch.PoiResult; not the SDK itself.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;
import java.util.ArrayList;

public class PoiResult {
    private final ArrayList<PoiItem> pois = new ArrayList<>();
    private final int pageCount;

    public PoiResult() { this(0); }
    PoiResult(int pageCount) { this.pageCount = pageCount; }

    public ArrayList<PoiItem> getPois() { return pois; }
    public int getPageCount() { return pageCount; }
}
