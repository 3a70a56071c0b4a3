/*
 * Sends one HTTP POST of raw bytes with the caller's headers and 5-second connect and read
 * timeouts, and reports the outcome as an HttpResult whose code is a RespResult ordinal. On a 200
 * response the body is read to the end and dropped, giving OK with an empty message. Any other
 * status or failure gives an error code and a description holding the exception message and the
 * headers. The connection is disconnected in every case.
 */
package com.ixrenix.apaas.flylogserver.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

public class HttpClient {

    public static void cancel() {
    }

    /**
     * header must not be null: it is iterated before sending and printed on the error path.
     */
    public static HttpResult post(String url, Map<String, String> header, byte[] action) {

        HttpURLConnection conn = null;
        try {
            URL url_ = new URL(url);
            conn = (HttpURLConnection) url_.openConnection();
            // 设置通用的请求属性
            for (Map.Entry<String, String> item : header.entrySet()) {
                conn.setRequestProperty(item.getKey(), item.getValue());
            }

            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);

            OutputStream out = conn.getOutputStream();
            out.write(action);
            // 建立实际的连接
            conn.connect();
            int responseCode = conn.getResponseCode();
            // Any other status, e.g. 404, is thrown as a plain Exception and so reports UNKNOWN.
            if (responseCode == 200) {
                InputStream in = conn.getInputStream();
                byte[] buffer = new byte[1024 * 10];
                ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
                int len = -1;
                while ((len = in.read(buffer)) > -1) {
                    swapStream.write(buffer, 0, len);
                }
                swapStream.toString();
                swapStream.close();
                in.close();

                return httpResult(RespResult.OK.ordinal(), "");


            } else {
                throw new Exception(String.format("status code %d", responseCode));
            }
        } catch (Exception e) {
            String message = e.getMessage();

            // Example: a null message gives "msg:, header:{...}".
            String errorDesc = String.format("msg:%s, header:%s", TextUtils.isEmpty(message) ? "" : message, header.toString());
            int errorCode = RespResult.UNKNOWN.ordinal();
            // Timeout and connect errors are IOException subclasses, so they must be tested before
            // the IOException branch.
            if (e instanceof SocketTimeoutException) {
                errorCode = RespResult.TIMEOUT.ordinal();
            }
            else if (e instanceof ConnectException) {
                errorCode = RespResult.CONNECTERROR.ordinal();
            }
            else if (e instanceof IOException) {
                errorCode = RespResult.IOERROR.ordinal();
            }

            return httpResult(errorCode, errorDesc);
        } finally {
            if (conn != null)
                conn.disconnect();
        }

    }

    private static HttpResult httpResult(final int code, final String message) {
        return new HttpResult(code, message);
    }

}
