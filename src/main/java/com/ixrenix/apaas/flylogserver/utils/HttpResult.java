package com.ixrenix.apaas.flylogserver.utils;

/**
 * Outcome of HttpClient.post: the HTTP status (or an error code) and the reply or error text.
 */
public class HttpResult {
    public final int code;
    public final String msg;

    public HttpResult(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
