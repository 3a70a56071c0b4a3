// Stand-in for Baidu's com.baidu.mapapi.search.geocode.ReverseGeoCodeResult; not the SDK itself.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
    private String address;

    public String getAddress() { return address; }
}
