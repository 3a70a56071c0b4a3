// Stand-in for Baidu's com.baidu.mapapi.search.poi.PoiSearch; not the SDK itself. No network: every
// search answers "nothing found" (error RESULT_NOT_FOUND, no POIs).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) { listener = l; }

    public boolean searchNearby(PoiNearbySearchOption option) {
        PoiResult r = new PoiResult();
        r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        if (listener != null) listener.onGetPoiResult(r);
        return true;
    }
}
