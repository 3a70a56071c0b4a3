// Stand-in for AMap's com.amap.api.services.poisearch.PoiSearch; not the SDK itself. No network:
// the places are the stand-in's own (StubPosition): the entries of SharedPreferences "maps_stub"/"places"
// and the reported position. A search with a bound answers (code 1000) a POI for each place within the
// bound's range of its centre, nearest first, the query's page (1-based, pageSize a page); the keyword and
// category are not matched (the places have no type). Without a bound it finds nothing. As the SDK's, the answer
// comes after the call has returned: posted to the main looper.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.amap.api.location.StubPosition;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    private final Context context;
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public PoiSearch(Context context, Query query) throws AMapException { this.context = context; this.query = query; }

    public SearchBound getBound() { return bound; }
    public void setBound(SearchBound bound) { this.bound = bound; }
    public void setOnPoiSearchListener(OnPoiSearchListener listener) { this.listener = listener; }

    public void searchPOIAsyn() {
        List<PoiItem> found = new ArrayList<>();
        if (bound != null) {
            List<StubPosition> places = StubPosition.places(context);
            LatLng c = new LatLng(bound.center.getLatitude(), bound.center.getLongitude());
            List<Float> metres = new ArrayList<>();
            for (StubPosition p : places) {
                float m = AMapUtils.calculateLineDistance(c, new LatLng(p.latitude, p.longitude));
                if (m > bound.range) continue;
                int at = 0;
                while (at < metres.size() && metres.get(at) <= m) at++;
                metres.add(at, m);
                // snippet: the address (without the name) after its district, as the app joins province, city, district and snippet
                int d = p.district.isEmpty() ? -1 : p.poiAddress().indexOf(p.district);
                String snippet = (d < 0 ? p.poiAddress() : p.poiAddress().substring(d + p.district.length())).trim();
                found.add(at, new PoiItem("stub-poi-" + places.indexOf(p), p.street.isEmpty() ? p.address : p.street, snippet,
                        p.province, p.city, p.district, new LatLonPoint(p.latitude, p.longitude)));
            }
        }
        int size = Math.max(1, query.pageSize), from = Math.max(0, query.pageNum - 1) * size;
        PoiResult result = new PoiResult((found.size() + size - 1) / size);
        result.getPois().addAll(found.subList(Math.min(from, found.size()), Math.min(from + size, found.size())));
        new Handler(Looper.getMainLooper()).post(() -> { if (listener != null) listener.onPoiSearched(result, 1000); });
    }

    public static class Query {
        private final String queryString, category, city;
        private int pageSize = 20, pageNum;
        private boolean cityLimit;
        private String extensions = "base";
        private LatLonPoint location;

        public Query(String query, String category, String city) {
            this.queryString = query;
            this.category = category;
            this.city = city;
        }

        public String getQueryString() { return queryString; }
        public String getCategory() { return category; }
        public int getPageSize() { return pageSize; }
        public void setPageSize(int pageSize) { this.pageSize = pageSize; }
        public int getPageNum() { return pageNum; }
        public void setPageNum(int pageNum) { this.pageNum = pageNum; }
        public boolean isCityLimit() { return cityLimit; }
        public void setCityLimit(boolean cityLimit) { this.cityLimit = cityLimit; }
        public String getExtensions() { return extensions; }
        public void setExtensions(String extensions) { this.extensions = extensions; }
        public void setLocation(LatLonPoint location) { this.location = location; }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int range;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.range = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }

        public LatLonPoint getCenter() { return center; }
        public int getRange() { return range; }
        public boolean isDistanceSort() { return distanceSort; }
    }
}
