// Stand-in for Baidu's com.baidu.mapapi.search.poi.PoiDetailSearchResult; not the SDK itself.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailSearchResult extends SearchResult {
}
