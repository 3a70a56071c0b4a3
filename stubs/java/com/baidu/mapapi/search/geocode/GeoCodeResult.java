// Stand-in for Baidu's com.baidu.mapapi.search.geocode.GeoCodeResult; not the SDK itself.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
