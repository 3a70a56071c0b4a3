// Stand-in for Baidu's com.baidu.mapapi.search.sug.SuggestionSearchOption; not the SDK itself.
package com.baidu.mapapi.search.sug;

public class SuggestionSearchOption {
    String city, keyword;

    public SuggestionSearchOption city(String c) { city = c; return this; }
    public SuggestionSearchOption keyword(String k) { keyword = k; return this; }
}
