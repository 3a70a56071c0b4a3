package com.ixrenix.jiyansdk.utils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** POSTs a body with the given headers and hands back the answer's text. */
public class HttpRequest {
    private static final OkHttpClient client = new OkHttpClient();

    public static void postRequest(Map<String, String> headers, String url, String body, HttpRequestCallback callback) {
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(body, MediaType.parse("application/json;charset=utf-8")));
        for (Map.Entry<String, String> header : headers.entrySet()) {
            builder.addHeader(header.getKey(), header.getValue());
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onResponse(response.body().string());
                } else {
                    response.close();
                    callback.onFailure(new IOException("HTTP " + response.code()));
                }
            }
        });
    }
}
