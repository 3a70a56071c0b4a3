/*
 * Sends JSON-typed HTTP requests through FastHttpClient's shared client and returns the response
 * as a string. Each method builds an HttpSyncRequest for the URL, adds the headers, then performs
 * the call. The GET and the first POST send the full header set: API version, account, access key,
 * timestamp, signature and its version and method. The shorter POST sends only content type,
 * account, access key and client version. The POST methods turn any status other than 200 into its
 * code as text instead of reading the body.
 */
package net.quarora.ai.util;

import okhttp3.Response;

public class HttpUtil {

    /**
     * Sent as the Client-Version header by every method, so the server sees which SDK build made
     * the call.
     */
    private static final String CLIENT_VERSION = "java_sdk_2.0.23";

    /**
     * 发送get请求
     *
     * @param httpUrl 发送请求的URL
     * @return 响应数据
     */
    public static String requestHttpGet(String httpUrl,
                                        String apiversion, String appid,
                                        String session, String timestamp,
                                        String sign, String signVersion,
                                        String signMethod) throws Exception {
        // The status code is not checked here: whatever body the server returns, error responses
        // included, is read and returned as is.
        HttpSyncRequest httpSyncRequest = FastHttpClient.newRequest(httpUrl);
        // 填入apikey到HTTP header
        httpSyncRequest.addHeader("Content-Type", "application/json;charset=UTF-8");
        httpSyncRequest.addHeader("Api-Version", apiversion);
        httpSyncRequest.addHeader("Account", appid);
        httpSyncRequest.addHeader("Access-Key", session);
        httpSyncRequest.addHeader("Timestamp", timestamp);
        httpSyncRequest.addHeader("Signature", sign);
        httpSyncRequest.addHeader("Signature-Version", signVersion);
        httpSyncRequest.addHeader("Signature-Method", signMethod);
        httpSyncRequest.addHeader("Client-Version", CLIENT_VERSION);
        Response response = httpSyncRequest.doGet();
        return response.body().string();
    }

    /**
     * 向指定URL发送POST方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数
     */
    public static String requestHttpPostByJson(String url, String apiversion, String appid,
                                               String session, String timestamp,
                                               String sign, String signVersion,
                                               String signMethod, Object param) throws Exception {
        HttpSyncRequest httpSyncRequest = FastHttpClient.newRequest(url);
        // 填入apikey到HTTP header
        httpSyncRequest.addHeader("Content-Type", "application/json;charset=UTF-8");
        httpSyncRequest.addHeader("Api-Version", apiversion);
        httpSyncRequest.addHeader("Account", appid);
        httpSyncRequest.addHeader("Access-Key", session);
        httpSyncRequest.addHeader("Timestamp", timestamp);
        httpSyncRequest.addHeader("Signature", sign);
        httpSyncRequest.addHeader("Signature-Version", signVersion);
        httpSyncRequest.addHeader("Signature-Method", signMethod);
        httpSyncRequest.addHeader("Client-Version", CLIENT_VERSION);
        Response response = httpSyncRequest.doPostByJson(param);
        // On any non-200 status the response is closed and only the code comes back as a string,
        // so a 403, for example, returns the text "403".
        if (response.code() != 200) {
            response.close();
            return response.code() + "";
        }
        return response.body().string();
    }

    /**
     * 向指定URL发送POST方法的请求
     *
     * @param url   发送请求的URL
     * @param param 请求参数
     */
    public static String requestHttpPostByJson(String url, String appid,

                                               String session,
                                               Object param) throws Exception {
        // Variant without the signature headers: it sends no Api-Version, Timestamp or Signature
        // fields, only the account and access key, and otherwise handles the response like the
        // full POST.
        HttpSyncRequest httpSyncRequest = FastHttpClient.newRequest(url);
        // 填入apikey到HTTP header
        httpSyncRequest.addHeader("Content-Type", "application/json;charset=UTF-8");
        httpSyncRequest.addHeader("Account", appid);
        httpSyncRequest.addHeader("Access-Key", session);
        httpSyncRequest.addHeader("Client-Version", CLIENT_VERSION);
        Response response = httpSyncRequest.doPostByJson(param);
        if (response.code() != 200) {
            response.close();
            return response.code() + "";
        }
        return response.body().string();
    }


}
