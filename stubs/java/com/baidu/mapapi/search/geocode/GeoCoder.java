// Stand-in for Baidu's com.baidu.mapapi.search.geocode.GeoCoder; not the SDK itself. No network: every
// search answers "nothing found" (error RESULT_NOT_FOUND).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        ReverseGeoCodeResult r = new ReverseGeoCodeResult();
        r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        if (listener != null) listener.onGetReverseGeoCodeResult(r);
        return true;
    }

    public void destroy() { listener = null; }
}
