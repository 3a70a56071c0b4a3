// Stand-in for Baidu's com.baidu.mapapi.search.poi.PoiIndoorResult; not the SDK itself.
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiIndoorResult extends SearchResult {
}
