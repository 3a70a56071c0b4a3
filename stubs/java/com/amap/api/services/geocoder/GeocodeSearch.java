// Stand-in for AMap's com.amap.api.services.geocoder.GeocodeSearch; not the SDK itself. No network:
// every search answers "nothing found" (code 1000 with an empty list or an empty address).
package com.amap.api.services.geocoder;

import android.content.Context;
import com.amap.api.services.core.AMapException;
import java.util.ArrayList;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    private OnGeocodeSearchListener listener;

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);
        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    public GeocodeSearch(Context context) {}

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) { this.listener = listener; }

    public RegeocodeAddress getFromLocation(RegeocodeQuery query) throws AMapException {
        return new RegeocodeAddress();
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        if (listener != null) listener.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress()), 1000);
    }

    public void getFromLocationNameAsyn(GeocodeQuery query) {
        if (listener != null) listener.onGeocodeSearched(new GeocodeResult(query, new ArrayList<>()), 1000);
    }
}
