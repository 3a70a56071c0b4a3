// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch; not the SDK itself. No network: reverse
// geocoding answers (code 1000) the nearest of the stand-in's places that has an address (StubPosition.places: the entries of
// SharedPreferences "maps_stub"/"places" and the reported position) within the query's radius of its point,
// or an empty address when none is; geocoding an address answers code 1000 with an empty list.
package com.amap.api.services.geocoder;

import android.content.Context;
import com.amap.api.location.StubPosition;
import com.amap.api.services.core.AMapException;
import java.util.ArrayList;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private final Context context;
    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) { this.context = context; }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        StubPosition p = StubPosition.nearest(context, query.getPoint().getLatitude(), query.getPoint().getLongitude(), query.getRadius());
        return p == null ? new RegeocodeAddress() : new RegeocodeAddress(p);
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        RegeocodeAddress address;
        try {
            address = getFromLocation(query);
        } catch (AMapException e) {
            address = new RegeocodeAddress();
        }
        if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(query, address), 1000);
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        if (listener != null) listener.onGeocodeSearched(new GeocodeResult(query, new ArrayList<>()), 1000);
    }
}
