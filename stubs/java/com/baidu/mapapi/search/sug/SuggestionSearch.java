// Stand-in for Baidu's com.baidu.mapapi.search.sug.SuggestionSearch; not the SDK itself. No network: the places
// are the stand-in's own (StubPosition.places, read through the context given to SDKInitializer.initialize). A
// request answers (NO_ERROR) a suggestion for each place whose address holds the keyword (ignoring case): its
// key is the place's street, its address the place's address without it, its district the place's district, pt its point;
// the city is not matched. An empty keyword or no such place answers RESULT_NOT_FOUND and no suggestions.
package com.baidu.mapapi.search.sug;

import com.amap.api.location.StubPosition;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.ArrayList;
import java.util.List;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) { listener = l; }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        List<SuggestionResult.SuggestionInfo> found = new ArrayList<>();
        String key = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
        for (StubPosition p : StubPosition.places(SDKInitializer.getContext())) {
            if (key.isEmpty() || !p.address.toLowerCase().contains(key)) continue;
            SuggestionResult.SuggestionInfo s = new SuggestionResult.SuggestionInfo();
            s.key = p.street.isEmpty() ? p.address : p.street;
            s.address = p.poiAddress();
            s.district = p.district;
            s.pt = new LatLng(p.latitude, p.longitude);
            found.add(s);
        }
        SuggestionResult r = new SuggestionResult();
        if (found.isEmpty()) r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        else r.allSuggestions = found;
        if (listener != null) listener.onGetSuggestionResult(r);
        return true;
    }

    public void destroy() { listener = null; }
}
