// Stand-in for Baidu's com.baidu.mapapi.search.sug.OnGetSuggestionResultListener; not the SDK itself.
package com.baidu.mapapi.search.sug;

public interface OnGetSuggestionResultListener {
    void onGetSuggestionResult(SuggestionResult result);
}
