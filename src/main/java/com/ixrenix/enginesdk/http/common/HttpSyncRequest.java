// A blocking OkHttp request of the AI SDK: headers, then GET or a JSON POST (a String body as is, any other object through Gson).
package com.ixrenix.enginesdk.http.common;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpSyncRequest {
    private final OkHttpClient client;
    private final Request.Builder builder;

    public HttpSyncRequest(String url, OkHttpClient client) {
        this.client = client;
        this.builder = new Request.Builder().url(url);
    }

    public void addHeader(String name, String value) {
        builder.header(name, String.valueOf(value));
    }

    public Response doGet() throws IOException {
        return client.newCall(builder.get().build()).execute();
    }

    public Response doPostByJson(Object json) throws IOException {
        String body = json instanceof String ? (String) json : new Gson().toJson(json);
        return client.newCall(builder.post(RequestBody.create(body, MediaType.get("application/json;charset=UTF-8"))).build()).execute();
    }
}
