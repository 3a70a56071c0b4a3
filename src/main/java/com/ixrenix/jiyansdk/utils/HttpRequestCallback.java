package com.ixrenix.jiyansdk.utils;

public interface HttpRequestCallback {
    void onFailure(Exception e);

    void onResponse(String res);
}
