/*
 * Holds one OkHttpClient for the class, with 180-second connect and read timeouts. newRequest
 * wraps that shared client and a URL in an HttpSyncRequest.
 */
package com.ixrenix.enginesdk.http.common;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FastHttpClient {

    private static final int WAIT_POOL_SECONDS = 3;

    private static final int MAX_CONNECT_SIZE = 300;

    public static final int READ_TIME_OUT_DEFAULT = 180;


    private static final OkHttpClient client = new OkHttpClient().newBuilder()
            .connectTimeout(READ_TIME_OUT_DEFAULT, TimeUnit.SECONDS)
            .readTimeout(READ_TIME_OUT_DEFAULT, TimeUnit.SECONDS)
            .build();

    public static HttpSyncRequest newRequest(String url) {
        return new HttpSyncRequest(url, client);
    }


}
