// Stand-in helper, not an SDK class: the position that the AMap, Baidu and Tencent location stand-ins
// report. See stubs/java/README-maps.md.
package com.amap.api.location;

import android.content.Context;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import java.util.ArrayList;
import java.util.List;

public final class StubPosition {
    public static final String PROPERTY = "maps.stub.location";
    public static final String PREFS = "maps_stub";
    public static final String KEY = "location";
    public static final String DEFAULT = "39.908823,116.397470,Beijing,Beijing,Dongcheng,Dongchang'an Jie,Beijing Dongcheng Dongchang'an Jie";

    public final double latitude, longitude;
    public final String province, city, district, street, address;

    private StubPosition(String[] f) {
        latitude = Double.parseDouble(f[0].trim());
        longitude = Double.parseDouble(f[1].trim());
        province = f.length > 2 ? f[2] : "";
        city = f.length > 3 ? f[3] : "";
        district = f.length > 4 ? f[4] : "";
        street = f.length > 5 ? f[5] : "";
        address = f.length > 6 ? f[6] : "";
    }

    /** System property first, then SharedPreferences "maps_stub"/"location", then DEFAULT. */
    public static StubPosition read(Context context) {
        String v = System.getProperty(PROPERTY);
        if (v == null && context != null) v = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null);
        return parse(v == null || v.trim().isEmpty() ? DEFAULT : v);
    }

    /** The stand-in's places: the entries of SharedPreferences "maps_stub"/"places" (";"-separated, the format above), then the reported position. */
    public static List<StubPosition> places(Context context) {
        List<StubPosition> places = new ArrayList<>();
        String v = context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("places", null);
        if (v != null) for (String p : v.split(";")) if (!p.trim().isEmpty()) places.add(parse(p));
        places.add(read(context));
        return places;
    }

    /** The nearest of places(context) that has an address within the given metres of the point, or null when none is. */
    public static StubPosition nearest(Context context, double latitude, double longitude, double metres) {
        StubPosition best = null;
        float bestMetres = 0;
        LatLng at = new LatLng(latitude, longitude);
        for (StubPosition p : places(context)) {
            float m = AMapUtils.calculateLineDistance(at, new LatLng(p.latitude, p.longitude));
            if (!p.address.isEmpty() && m <= metres && (best == null || m < bestMetres)) {
                best = p;
                bestMetres = m;
            }
        }
        return best;
    }

    /** A POI's address: the place's address without its name (its street, which the searches give as the name; the app adds the name). */
    public String poiAddress() { return street.isEmpty() ? address : address.replace(street, "").trim(); }

    /** One place in the format above. */
    public static StubPosition parse(String v) { return new StubPosition(v.split(",", 7)); }
}
