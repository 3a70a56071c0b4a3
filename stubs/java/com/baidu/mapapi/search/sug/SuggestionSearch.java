// Stand-in for Baidu's com.baidu.mapapi.search.sug.SuggestionSearch; not the SDK itself. No network:
// every request answers "nothing found" (error RESULT_NOT_FOUND, no suggestions).
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionSearch {
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() { return new SuggestionSearch(); }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener l) { listener = l; }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        SuggestionResult r = new SuggestionResult();
        r.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        if (listener != null) listener.onGetSuggestionResult(r);
        return true;
    }

    public void destroy() { listener = null; }
}
