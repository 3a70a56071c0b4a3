/*
 * Drives the China Unicom UniAccountHelper SDK through pre-login, one-click login and access code
 * retrieval. init configures the SDK at most once with the app key from GlobalAuthInfo, and both
 * network calls run it first. preLogin calls cuGetToken and stores the access code, masked number
 * and expiry in GlobalAuthInfo. oneClickLogin makes no SDK call; it returns that stored code and
 * clears it, so it relies on a prior successful preLogin. getAccessCode calls cuMobileAuth and
 * returns the code directly, and every result goes out through completionHandler with "90011" for
 * bad JSON and "99999" for other exceptions.
 */
package com.ixrenix.jiyansdk.unicom;

import android.content.Context;

import com.unicom.online.account.shield.ResultListener;
import com.unicom.online.account.shield.UniAccountHelper;
import com.ixrenix.jiyansdk.GlobalAuthInfo;
import com.ixrenix.jiyansdk.utils.ApplicationContext;
import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;
import com.ixrenix.jiyansdk.utils.MainThread;
import com.ixrenix.jiyansdk.utils.Snoop;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 联通认证辅助类
 * </p>
 * 通过校验运营商预取号、登录接口、以及取号接口的返回结构, 提取服务信息.
 */

public class AuthHelper {

    private static final String TAG = AuthHelper.class.getName();

    /**
     * Read under init's lock. It is set before the SDK call, so init is skipped on later calls
     * even if that call throws.
     */
    private static volatile boolean initialized = false;

    /**
     * Milliseconds passed to each SDK request, read when the request starts.
     */
    private static int timeout = 8000;

    /**
     * 超时时间小于等于 0 时, 则使用 8
     * 超时时间大于 0 时, 则设置超时时间
     */
    public static void setTimeout(int timeoutSecond) {
        if (timeoutSecond <= 0) {
            // 默认超时 8 秒
            timeoutSecond = 8;
        }
        // For example 3 becomes 3000 ms, and 0 or less becomes 8000 ms.
        timeout = timeoutSecond * 1000;
    }

    /**
     * SDK debug
     */
    public static void setDebugMode(boolean debugFlag) {
        // Forwarded straight to the SDK rather than kept in a field.
        UniAccountHelper.getInstance().setLogEnable(debugFlag);
    }

    /**
     * 获取 SDK 版本号
     */
    public static String getSDKVersion() {
        return UniAccountHelper.getInstance().getSdkVersion();
    }

    /**
     * 联通 SDK 的 初始化接口, 只能初始化一次.
     *
     */
    private static synchronized void init() {
        if (initialized) {
            return;
        }
        initialized = true;
        Context context = ApplicationContext.context;
        final String appKey = GlobalAuthInfo.getAppKey();
        // The app key is read only on this first call, so later changes to it in GlobalAuthInfo do
        // not reach the SDK. The SDK's own result cache is turned off.
        UniAccountHelper.getInstance().init(context, appKey).setUseCacheFlag(false);
    }

    /**
     * 联通预登录
     */
    public static void preLogin(final CompletionCallback callback) {

        String appKey = GlobalAuthInfo.getAppKey();

        Snoop.i(TAG, "联通PreLogin输入", appKey);

        init();

        Context context = ApplicationContext.context;

        UniAccountHelper.getInstance().cuGetToken(timeout, new ResultListener() {

            @Override
            public void onResult(String result) {
                Snoop.i(TAG, "联通PreLogin输出", result);
                parseLoginResponse(result, callback);
            }
        });
    }

    private static void parseLoginResponse(String resultData, CompletionCallback callback) {
        JiYanException error = null;
        try {
            JSONObject responseData = new JSONObject(resultData);
            int resultCode = responseData.optInt("resultCode");
            String resultMsg = responseData.optString("resultMsg");

            // Success is 100. optInt gives 0 for a missing resultCode, so that case is treated as
            // a failure.
            if (100 == resultCode) {
                String resultDataString = responseData.optString("resultData");
                // resultData arrives as a JSON string nested in the response and is parsed a
                // second time. An absent field yields "", which throws JSONException and is
                // reported as "90011".
                JSONObject dataJson = new JSONObject(resultDataString);
                String accessCode = "" + dataJson.optString("accessCode");
                String fakeMobile = dataJson.optString("fakeMobile");
                // exp is kept as a long timestamp, 0 when absent.
                long expiredTimestamp = dataJson.optLong("exp");
                GlobalAuthInfo.setAccessCode(accessCode);
                GlobalAuthInfo.setSecurityPhone(fakeMobile);
                GlobalAuthInfo.setExpiresTimestamp(expiredTimestamp);
                completionHandler(GlobalAuthInfo.getSecurityPhone(), null, callback);
            } else {
                error = new JiYanException(resultCode + "", resultMsg, resultData);
                completionHandler(null, error, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                error = new JiYanException("90011", e.getMessage(), resultData);
                completionHandler(null, error, callback);
            } else {
                error = new JiYanException("99999", e.getMessage(), resultData);
                completionHandler(null, error, callback);
            }
            // Logging happens only in the catch, so a non-100 result is reported to the caller but
            // not logged.
            Snoop.e(TAG, "联通PreLogin结果解析异常", error);
        }
    }

    /**
     * 一键登录
     */
    public static void oneClickLogin(final CompletionCallback callback) {

        Snoop.i(TAG, "联通OneClickLogin输入", "");

        // Takes the code saved by parseLoginResponse, then clears all three pre-login fields, so
        // each stored code is handed out once.
        final String resultData = GlobalAuthInfo.getAccessCode();
        GlobalAuthInfo.setAccessCode("");
        GlobalAuthInfo.setSecurityPhone("");
        GlobalAuthInfo.setExpiresTimestamp(0);

        Snoop.i(TAG, "联通OneClickLogin输出", resultData);

        // The error argument is always null here, whatever the stored code holds.
        completionHandler(resultData, null, callback);
    }

    /**
     * 联通取号
     */
    public static void getAccessCode(final CompletionCallback callback) {

        Snoop.i(TAG, "联通GetAccessCode输入", "");

        init();

        Context context = ApplicationContext.context;

        UniAccountHelper.getInstance().cuMobileAuth(timeout, new ResultListener() {

            @Override
            public void onResult(String result) {
                Snoop.i(TAG, "联通GetAccessCode输出", result);
                parseGetAccessCodeResponse(result, callback);
            }
        });
    }

    /**
     * Parses the same nested format as parseLoginResponse, but returns the access code to the
     * caller and clears the stored access code, number and expiry instead of saving them.
     */
    static void parseGetAccessCodeResponse(String resultData, CompletionCallback callback) {
        JiYanException error = null;
        try {
            JSONObject responseData = new JSONObject(resultData);
            int resultCode = responseData.optInt("resultCode");
            String resultMsg = responseData.optString("resultMsg");
            if (100 == resultCode) {
                String resultDataString = responseData.optString("resultData");
                JSONObject dataJson = new JSONObject(resultDataString);
                String accessCode = "" + dataJson.optString("accessCode");
                dataJson.optLong("exp");
                GlobalAuthInfo.setAccessCode("");
                GlobalAuthInfo.setSecurityPhone("");
                GlobalAuthInfo.setExpiresTimestamp(0);
                completionHandler(accessCode, null, callback);
            } else {
                error = new JiYanException(resultCode + "", resultMsg, resultData);
                completionHandler(null, error, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                error = new JiYanException("90011", e.getMessage(), resultData);
                completionHandler(null, error, callback);
            } else {
                error = new JiYanException("99999", e.getMessage(), resultData);
                completionHandler(null, error, callback);
            }
            Snoop.e(TAG, "联通GetAccessCode结果解析异常", error);
        }
    }

    /**
     * Posts the callback through MainThread.postIfNeed. The callback is dereferenced there, so it
     * must be non-null.
     */
    static <T> void completionHandler(final T param, final JiYanException e,
                                      final CompletionCallback callback) {
        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
            @Override
            public void handler() {
                callback.handler(param, e);
            }
        });
    }
}
