/*
 * Sends HTTP POST and GET requests on ThreadPool's worker and reads a 200 response body fully into
 * a string. It hands either that string or an AIException to the callback through
 * MainThread.postIfNeed. A non-200 status becomes a failure naming the status code, and any
 * exception while connecting, writing or reading becomes a failure with the exception message and
 * code 10003. Each request opens its own connection, and both methods return before the request
 * starts.
 */
package net.dalrezo.aidetect.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import net.dalrezo.aidetect.bean.AIException;
import net.dalrezo.aidetect.interfaces.HttpRequestCallback;

public class HttpRequest {

    /**
     * 异步的Post请求，结果在主线程回调
     */
    public static void postRequest(final Map<String, String> header, final String url, final String body, final HttpRequestCallback<String> callback) {
        // The work runs on the pool thread, so the blocking connection calls below never hold up
        // the caller.
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL mHttpURL = new URL(url);
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) mHttpURL.openConnection();
                    // Unlike getRequest, the header map isn't null-checked here, so a null map
                    // throws at this point and the catch below reports it through onFailure.
                    for (Map.Entry<String, String> entry : header.entrySet()) {
                        httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                    }
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(true);
                    httpUrlConnection.setUseCaches(false);
                    httpUrlConnection.setRequestMethod("POST");
                    // Both timeouts are 5000 ms; exceeding either one throws, and the request ends
                    // in the catch with code 10003.
                    httpUrlConnection.setConnectTimeout(5000);
                    httpUrlConnection.setReadTimeout(5000);
                    // The body is encoded with the platform default charset. getOutputStream
                    // already opens the connection, so the connect() that follows has no further
                    // effect.
                    httpUrlConnection.getOutputStream().write(body.getBytes());
                    httpUrlConnection.connect();
                    int response = httpUrlConnection.getResponseCode();
                    // Only exactly 200 counts as success; any other status, such as 201 or 204,
                    // takes the failure branch.
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpUrlConnection.getInputStream();
                        String msg;
                        // The finally closes the stream even when reading throws, and that
                        // exception then reaches the outer catch.
                        try {
                            byte[] buffer = new byte[1024 * 10];
                            int len = 0;
                            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
                            // Reads up to 10 KB per pass until read returns -1 at end of stream,
                            // collecting everything in memory before decoding with the default
                            // charset.
                            while ((len = inputStream.read(buffer)) > -1) {
                                mByteArrayOutputStream.write(buffer, 0, len);
                            }
                            msg = mByteArrayOutputStream.toString();
                            mByteArrayOutputStream.close();
                        } finally {
                            inputStream.close();
                        }
                        onResponse(callback, msg);
                    } else {
                        onFailure(callback, new AIException("HTTP响应异常:" + httpUrlConnection.getResponseCode()));
                    }
                } catch (Exception mE) {
                    // This also catches a malformed URL from the URL constructor, so every failure
                    // reaches the callback instead of escaping the pool thread.
                    onFailure(callback, new AIException(mE.getMessage(), 10003));
                }
            }
        });
    }

    /**
     * Works like postRequest but sends no body; here a null or empty header map is allowed and
     * simply adds no headers.
     */
    public static void getRequest(final Map<String, String> header, final String url, final HttpRequestCallback<String> callback) {
        ThreadPool.getInstant().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    URL mHttpURL = new URL(url);
                    HttpURLConnection httpUrlConnection = (HttpURLConnection) mHttpURL.openConnection();
                    if (header != null && header.size() > 0) {
                        for (Map.Entry<String, String> entry : header.entrySet()) {
                            httpUrlConnection.setRequestProperty(entry.getKey(), entry.getValue());
                        }
                    }
                    httpUrlConnection.setDoInput(true);
                    httpUrlConnection.setDoOutput(false);
                    httpUrlConnection.setUseCaches(false);
                    httpUrlConnection.setRequestMethod("GET");
                    httpUrlConnection.setConnectTimeout(5000);
                    httpUrlConnection.setReadTimeout(5000);
                    httpUrlConnection.connect();
                    int response = httpUrlConnection.getResponseCode();
                    if (response == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = httpUrlConnection.getInputStream();
                        String msg;
                        try {
                            byte[] buffer = new byte[1024 * 10];
                            int len = 0;
                            ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
                            while ((len = inputStream.read(buffer)) > -1) {
                                mByteArrayOutputStream.write(buffer, 0, len);
                            }
                            msg = mByteArrayOutputStream.toString();
                            mByteArrayOutputStream.close();
                        } finally {
                            inputStream.close();
                        }
                        onResponse(callback, msg);
                    } else {
                        onFailure(callback, new AIException("HTTP响应异常:" + httpUrlConnection.getResponseCode()));
                    }
                } catch (Exception mE) {
                    onFailure(callback, new AIException(mE.getMessage(), 10003));
                }
            }
        });
    }

    /**
     * 调至主线程
     */
    private static void onResponse(final HttpRequestCallback<String> callback, final String msg) {
        // callback must be non-null. It is dereferenced only inside the handler, so a null would
        // throw on the thread that runs the handler, outside the request's try block.
        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
            @Override
            public void handler() {
                callback.onResponse(msg);
            }
        });
    }

    /**
     * 调至主线程
     *
     * @param e        异常
     */
    private static void onFailure(final HttpRequestCallback<String> callback, final AIException e) {
        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
            @Override
            public void handler() {
                callback.onFailure(e);
            }
        });
    }
}
