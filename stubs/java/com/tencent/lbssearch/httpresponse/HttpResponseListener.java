// Stand-in for Tencent's com.tencent.lbssearch.httpresponse.HttpResponseListener; not the SDK itself.
package com.tencent.lbssearch.httpresponse;

public interface HttpResponseListener<T> {
    void onSuccess(int statusCode, T object);
    void onFailure(int statusCode, String responseString, Throwable throwable);
}
