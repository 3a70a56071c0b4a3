// Stand-in for Baidu's com.baidu.mapapi.search.geocode.GeoCoder; not the SDK itself. No network: reverse
// geocoding answers the nearest of the stand-in's places that has an address (StubPosition.places, read through the context
// last given to SDKInitializer.initialize, as GeoCoder is made without one) within the option's radius of
// its point (1000 m unless set), with the place's address and its province, city, district and street as address detail; none within it answers RESULT_NOT_FOUND.
package com.baidu.mapapi.search.geocode;

import com.amap.api.location.StubPosition;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() { return new GeoCoder(); }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener l) { listener = l; }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        StubPosition p = StubPosition.nearest(SDKInitializer.getContext(), option.getLocation().latitude, option.getLocation().longitude, option.getRadius());
        ReverseGeoCodeResult r = new ReverseGeoCodeResult(p == null ? null : p.address);
        if (p == null) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else {
            r.addressDetail.province = p.province;
            r.addressDetail.city = p.city;
            r.addressDetail.district = p.district;
            r.addressDetail.street = p.street;
        }
        if (listener != null) listener.onGetReverseGeoCodeResult(r);
        return true;
    }

    public void destroy() { listener = null; }
}
