/*
 * Holds one OkHttpClient built at class load with 180-second connect and read timeouts, and hands
 * it to every HttpSyncRequest made by newRequest, so all requests share its connection pool and
 * settings.
 */
package net.quarora.ai.util;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class FastHttpClient {

    private static final int MAX_CONNECT_SIZE = 300;
    private static final int WAIT_POOL_SECONDS = 3;
    public static final int READ_TIME_OUT_DEFAULT = 180;

    private static final OkHttpClient client;

    static {
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(READ_TIME_OUT_DEFAULT, TimeUnit.SECONDS)
                .readTimeout(READ_TIME_OUT_DEFAULT, TimeUnit.SECONDS)
                .build();
    }

    public static HttpSyncRequest newRequest(String url) {
        return new HttpSyncRequest(url, client);
    }
}
