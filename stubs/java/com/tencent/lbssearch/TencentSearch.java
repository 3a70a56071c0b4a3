// Stand-in for Tencent's com.tencent.lbssearch.TencentSearch; not the SDK itself. No network: searches
// and suggestions answer an empty result; reverse geocoding answers failure 347 ("no result").
package com.tencent.lbssearch;

import android.content.Context;
import com.tencent.lbssearch.httpresponse.BaseObject;
import com.tencent.lbssearch.httpresponse.HttpResponseListener;
import com.tencent.lbssearch.object.param.Geo2AddressParam;
import com.tencent.lbssearch.object.param.SearchParam;
import com.tencent.lbssearch.object.param.SuggestionParam;
import com.tencent.lbssearch.object.result.SearchResultObject;
import com.tencent.lbssearch.object.result.SuggestionResultObject;

public class TencentSearch {
    public TencentSearch(Context context, String key, String secretKey) {}

    public void search(SearchParam param, HttpResponseListener<BaseObject> listener) {
        listener.onSuccess(200, new SearchResultObject());
    }

    public void suggestion(SuggestionParam param, HttpResponseListener<BaseObject> listener) {
        listener.onSuccess(200, new SuggestionResultObject());
    }

    public void geo2address(Geo2AddressParam param, HttpResponseListener<BaseObject> listener) {
        listener.onFailure(347, "no result", null);
    }
}
