package com.ixrenix.enginesdk.http.common;

import com.google.gson.Gson;
import com.ixrenix.enginesdk.http.exception.XWServerException;
import com.ixrenix.enginesdk.log.LogAi;

import okhttp3.Response;

/**
 * 公共的http请求工具类
 *
 * @description: 公共的http请求工具类
 */
public class HttpUtil {

    /**
     * Get请求
     *
     * @param urlStr 路径
     * @param apiVersion 接口版本
     * @param account 账号
     * @param accessKey 访问key
     * @param timeStamp 时间戳
     * @param signature 签名
     * @param signVersion 签名版本
     * @param signMethod 签名方式
     * @return 字符串
     * @throws Exception
     */
    public static String requestHttpGet(String urlStr,String apiVersion,String account,
                                        String accessKey,String timeStamp,String signature,String signVersion,String signMethod) throws Exception {
        // Sets the same signed header set as the first POST below but returns the body for any
        // status code, so an error response comes back as an ordinary string.
        HttpSyncRequest httpSyncRequest = FastHttpClient.newRequest(urlStr);
        httpSyncRequest.addHeader("Content-Type", "application/json;charset=UTF-8");
        httpSyncRequest.addHeader("Api-Version", apiVersion);
        httpSyncRequest.addHeader("Account", account);
        httpSyncRequest.addHeader("Access-Key", accessKey);
        httpSyncRequest.addHeader("Timestamp", timeStamp);
        httpSyncRequest.addHeader("Signature", signature);
        httpSyncRequest.addHeader("Signature-Version", signVersion);
        httpSyncRequest.addHeader("Signature-Method", signMethod);
        Response response = httpSyncRequest.doGet();
        return response.body().string();
    }

    /**
     * json post请求
     * @param path 请求路径
     * @param apiVersion 接口版本
     * @param account 账号
     * @param accesKey 访问key
     * @param timeStamp 时间戳
     * @param signature 签名
     * @param signVersion 签名版本
     * @param signMethod 签名方式
     * @param json 传输数据
     * @return 请求结果
     * @throws Exception e
     */
    public static String requestHttpPostByJson(String path, String apiVersion,String account,
                                               String accesKey,String timeStamp,String signature,String signVersion,String signMethod, Object json) throws Exception {
        // Signed POST: all eight headers are set before sending, and each must carry the value the
        // server expects for that name.
        HttpSyncRequest httpSyncRequest = FastHttpClient.newRequest(path);
        httpSyncRequest.addHeader("Content-Type", "application/json;charset=UTF-8");

        httpSyncRequest.addHeader("Api-Version", apiVersion);
        httpSyncRequest.addHeader("Account", account);
        httpSyncRequest.addHeader("Access-Key", accesKey);
        httpSyncRequest.addHeader("Timestamp", timeStamp);
        httpSyncRequest.addHeader("Signature", signature);
        httpSyncRequest.addHeader("Signature-Version", signVersion);
        httpSyncRequest.addHeader("Signature-Method", signMethod);


        Response response = httpSyncRequest.doPostByJson(json);
        // Any status other than exactly 200 throws, including other 2xx codes. The body is not
        // read then, and the exception carries only the code and reason phrase.
        if (response.code() != 200) {
            response.close();
            throw new XWServerException(response.code(),response.message());
        }
        return response.body().string();
    }

    /**
     * json post请求
     * @param path 请求路径
     * @param account 账号
     * @param accountID 账号id
     * @param accesKey 访问key
     * @param json 传输数据
     * @return 请求结果
     * @throws Exception e
     */
    public static String requestHttpPostByJson(String path, String account,String accountID,
                                               String accesKey, Object json) throws Exception {
        // This overload sends only account, access key and account id, with no signature headers.
        // It never checks the status, so a non-200 body is returned as a normal result.
        HttpSyncRequest httpSyncRequest = FastHttpClient.newRequest(path);
        httpSyncRequest.addHeader("Content-Type", "application/json;charset=UTF-8");
        httpSyncRequest.addHeader("Account", account);
        httpSyncRequest.addHeader("Access-Key", accesKey);
        httpSyncRequest.addHeader("AccountId", accountID);
        Response response = httpSyncRequest.doPostByJson(json);
        // Logging happens after the request has gone out, so a request that throws while sending
        // leaves no log of its path or payload.
        LogAi.j("Request", path);
        // Gson serializes the payload a second time only for the log, and is skipped when the
        // payload is null.
        if (json != null) {
            LogAi.j("Request", new Gson().toJson(json));
        }
        // An OkHttp body can be read only once, so it is kept in a local variable that both the
        // log and the caller share.
        String result = response.body().string();
        LogAi.j("Response", result);
        return result;
    }
}
