// Stand-in for Baidu's com.baidu.mapapi.search.sug.SuggestionResult; not the SDK itself.
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import java.util.List;

public class SuggestionResult extends SearchResult {
    List<SuggestionInfo> allSuggestions;

    public List<SuggestionInfo> getAllSuggestions() { return allSuggestions; }

    public static class SuggestionInfo {
        public String key;
        public String district;
        public String address;
        public LatLng pt;
    }
}
