// Stand-in for Baidu's com.baidu.mapapi.search.poi.PoiSearch; not the SDK itself. No network: the places are
// the stand-in's own (StubPosition.places, read through the context given to SDKInitializer.initialize). A
// nearby search answers (NO_ERROR) a POI for each place within the option's radius of its location whose
// address holds the keyword (ignoring case; an empty keyword holds for every place), nearest first, the
// option's page (pageNum 0-based) of pageCapacity; its uid is "stub-poi-" and the place's index, its name the
// place's street, its address the place's address without it. A page with none answers RESULT_NOT_FOUND and no POIs.
package com.baidu.mapapi.search.poi;

import com.amap.api.location.StubPosition;
import com.amap.api.maps.AMapUtils;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() { return new PoiSearch(); }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener l) { listener = l; }

    public void destroy() { listener = null; }

    public boolean searchNearby(PoiNearbySearchOption option) {
        List<PoiInfo> found = new ArrayList<>();
        List<Float> metres = new ArrayList<>();
        List<StubPosition> places = StubPosition.places(SDKInitializer.getContext());
        String key = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
        com.amap.api.maps.model.LatLng c = new com.amap.api.maps.model.LatLng(option.location.latitude, option.location.longitude);
        for (StubPosition p : places) {
            float m = AMapUtils.calculateLineDistance(c, new com.amap.api.maps.model.LatLng(p.latitude, p.longitude));
            if (m > option.radius || !p.address.toLowerCase().contains(key)) continue;
            int at = 0;
            while (at < metres.size() && metres.get(at) <= m) at++;
            metres.add(at, m);
            PoiInfo poi = new PoiInfo();
            poi.uid = "stub-poi-" + places.indexOf(p);
            poi.name = p.street.isEmpty() ? p.address : p.street;
            poi.address = p.poiAddress();
            poi.location = new LatLng(p.latitude, p.longitude);
            found.add(at, poi);
        }
        int size = Math.max(1, option.pageCapacity), from = Math.max(0, option.pageNum) * size;
        PoiResult r = new PoiResult();
        if (from < found.size()) r.allPoi = new ArrayList<>(found.subList(from, Math.min(from + size, found.size())));
        else r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        if (listener != null) listener.onGetPoiResult(r);
        return true;
    }
}
