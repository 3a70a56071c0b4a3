// Stand-in for Tencent's com.tencent.lbssearch.TencentSearch; not the SDK itself. No network: the places are
// the stand-in's own (StubPosition.places: the entries of SharedPreferences "maps_stub"/"places" and the
// reported position). A search with a Nearby boundary answers (200) a result for each place within the
// boundary's radius of its point whose address holds the keyword (ignoring case; an empty keyword holds for
// every place), nearest first, the first pageSize; its id is "stub-poi-" and the place's index, its title is the place's street, its address the place's
// address without it (StubPosition.poiAddress). autoExtend is not applied; without a boundary the search finds nothing. A suggestion answers a
// result for each place whose address holds the keyword (ignoring case), title and address as above; the
// region is not matched. Reverse geocoding answers (200) the nearest place with an address within the poi options' radius of
// the point (1000 m without poi options), its address, components and area info from the place and its
// recommended name as a result's title above; none within the radius answers failure 347 ("no result").
package com.tencent.lbssearch;

import android.content.Context;
import com.amap.api.location.StubPosition;
import com.amap.api.maps.AMapUtils;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.Geo2AddressResultObject;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;
import com.tencent.tencentmap.mapsdk.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public class TencentSearch {
    private final Context context;

    public TencentSearch(Context context, String key, String secretKey) { this.context = context; }

    public void search(SearchParam param, HttpResponseListener<BaseObject> listener) {
        SearchResultObject result = new SearchResultObject();
        SearchParam.Nearby near = param.getBoundary();
        if (near != null) {
            com.amap.api.maps.model.LatLng c = new com.amap.api.maps.model.LatLng(near.getPoint().latitude, near.getPoint().longitude);
            List<Float> metres = new ArrayList<>();
            List<StubPosition> places = StubPosition.places(context);
            for (StubPosition p : places) {
                float m = AMapUtils.calculateLineDistance(c, new com.amap.api.maps.model.LatLng(p.latitude, p.longitude));
                if (m > near.getRadius() || !holds(p, param.getKeyword())) continue;
                int at = 0;
                while (at < metres.size() && metres.get(at) <= m) at++;
                metres.add(at, m);
                SearchResultObject.SearchResultData d = new SearchResultObject.SearchResultData();
                d.id = "stub-poi-" + places.indexOf(p);
                d.title = p.street.isEmpty() ? p.address : p.street;
                d.address = p.poiAddress();
                d.latLng = new LatLng(p.latitude, p.longitude);
                result.data.add(at, d);
            }
            while (result.data.size() > Math.max(1, param.getPageSize())) result.data.remove(result.data.size() - 1);
        }
        listener.onSuccess(200, result);
    }

    public void suggestion(SuggestionParam param, HttpResponseListener<BaseObject> listener) {
        SuggestionResultObject result = new SuggestionResultObject();
        String key = param.getKeyword() == null ? "" : param.getKeyword().trim();
        for (StubPosition p : StubPosition.places(context)) {
            if (key.isEmpty() || !holds(p, key)) continue;
            SuggestionResultObject.SuggestionData d = new SuggestionResultObject.SuggestionData();
            d.title = p.street.isEmpty() ? p.address : p.street;
            d.address = p.poiAddress();
            d.latLng = new LatLng(p.latitude, p.longitude);
            result.data.add(d);
        }
        listener.onSuccess(200, result);
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener<BaseObject> listener) {
        StubPosition p = StubPosition.nearest(context, param.getLocation().latitude, param.getLocation().longitude, param.getRadius());
        if (p == null) {
            listener.onFailure(347, "no result", null);
            return;
        }
        Geo2AddressResultObject result = new Geo2AddressResultObject();
        Geo2AddressResultObject.ReverseAddressResult r = result.result = new Geo2AddressResultObject.ReverseAddressResult();
        r.address = p.address;
        r.address_component = new Geo2AddressResultObject.AddressComponent();
        r.address_component.nation = "";
        r.address_component.province = p.province;
        r.address_component.city = p.city;
        r.address_component.district = p.district;
        r.address_component.street = p.street;
        r.formatted_addresses = new Geo2AddressResultObject.FormattedAddresses();
        r.formatted_addresses.recommend = p.street.isEmpty() ? p.address : p.street;
        r.ad_info = new Geo2AddressResultObject.AdInfo();
        r.ad_info.province = p.province;
        r.ad_info.city = p.city;
        r.ad_info.district = p.district;
        listener.onSuccess(200, result);
    }

    private static boolean holds(StubPosition p, String keyword) {
        return keyword == null || p.address.toLowerCase().contains(keyword.trim().toLowerCase());
    }
}
