/*
 * Drives the China Telecom CtAuth SDK through three flows: pre-login, one-click login and fetching
 * an access code. preLogin and getAccessCode read the app ID and secret from GlobalAuthInfo,
 * initialize CtAuth and call requestPreLogin. oneClickLogin calls requestLogin without
 * initializing, so it depends on an earlier init from one of the other two. Every request uses the
 * shared ctSetting timeouts and hands the SDK's JSON string to a parser. The parser updates
 * GlobalAuthInfo and reports either a value or a JiYanException through completionHandler. A
 * JiYanException carries the carrier's result code, "90011" for unparseable JSON, or "99999" for
 * any other exception.
 */
package com.ixrenix.jiyansdk.telecom;

import android.text.TextUtils;

import cn.com.chinatelecom.account.api.ClientUtils;
import cn.com.chinatelecom.account.api.CtSetting;
import cn.com.chinatelecom.account.sdk.CtAuth;
import cn.com.chinatelecom.account.sdk.ResultListener;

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
 * 电信认证辅助类
 * </p>
 * 通过校验运营商预取号、登录接口、以及取号接口的返回结构, 提取服务信息.
 */

public class AuthHelper {

    private static final String TAG = AuthHelper.class.getName();

    /**
     * Timeouts passed to every CtAuth request. setTimeout replaces the whole object, and each
     * request reads it when it is issued, so a change affects only requests started afterwards.
     */
    private static CtSetting ctSetting = new CtSetting(5000, 5000, 10000);

    /**
     * Handed to CtAuth.init, so a change takes effect at the next preLogin or getAccessCode, which
     * are the only calls here that initialize the SDK.
     */
    private static Boolean debug = false;

    /**
     * 超时时间小于等于 0 时, 则使用 5、5、10 秒
     * 超时时间大于 0 时, 则分别设置3个属性为 超时时间、超时时间、(超时时间 * 2 + 1) 秒
     *
     */
    public static void setTimeout(int timeoutSecond) {
        // Zero or negative restores the defaults of 5, 5 and 10 seconds.
        if (timeoutSecond <= 0) {
            ctSetting = new CtSetting(5000, 5000, 10000);
            return;
        }
        int timeout = timeoutSecond * 1000;
        // The third value is double the timeout plus one second; for example 3 gives 3000, 3000
        // and 7000 ms.
        ctSetting = new CtSetting(timeout, timeout, (timeoutSecond * 2 + 1) * 1000);
    }

    /**
     * SDK debug
     */
    public static void setDebugMode(boolean debugFlag) {
        debug = debugFlag;
    }

    /**
     * 获取 SDK 版本号
     */
    public static String getSDKVersion() {
        return ClientUtils.getSdkVersion();
    }

    /**
     * 电信预登录
     */
    public static void preLogin(final CompletionCallback callback) {
        String appID = GlobalAuthInfo.getAppID();
        String appKey = GlobalAuthInfo.getAppSecret();

        Snoop.i(TAG, "电信PreLogin输入", appID);

        // Initialization runs on every pre-login, so the app ID, secret and debug flag are re-read
        // from current state each time.
        CtAuth.getInstance().init(ApplicationContext.context,
                appID, appKey, debug);

        CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String encryptData) {
                Snoop.i(TAG, "电信PreLogin输出", encryptData);
                parseLoginResponse(encryptData, callback);
            }
        });
    }

    /**
     * Expects result, msg and a data object holding accessCode, number and expiredTime. On result
     * 0 it stores the access code, the masked number and the expiry (as a string) in
     * GlobalAuthInfo, then returns the number read back from GlobalAuthInfo.
     */
    private static void parseLoginResponse(String encryptData, CompletionCallback callback) {
        JiYanException error = null;
        try {
            JSONObject json = new JSONObject(encryptData);
            String msg = json.optString("msg");
            int result = json.optInt("result");
            // optInt yields 0 when result is absent, so a response without that key takes the
            // success branch.
            if (result == 0) {
                JSONObject dataJson = json.optJSONObject("data");
                // If data is missing, optJSONObject returns null and this line throws
                // NullPointerException, which the catch reports as "99999".
                String accessCode = dataJson.optString("accessCode");
                String securityPhone = dataJson.optString("number");
                int expiredTime = dataJson.optInt("expiredTime");
                GlobalAuthInfo.setAccessCode(accessCode);
                GlobalAuthInfo.setSecurityPhone(securityPhone);
                GlobalAuthInfo.setExpiresInterval(String.valueOf(expiredTime));
                completionHandler(GlobalAuthInfo.getSecurityPhone(), null, callback);
            } else {
                error = new JiYanException(result + "", msg, encryptData);
                completionHandler(null, error, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                error = new JiYanException("90011", e.getMessage(), encryptData);
                completionHandler(null, error, callback);
            } else {
                error = new JiYanException("99999", e.getMessage(), encryptData);
                completionHandler(null, error, callback);
            }
        } finally {
            // Every failure in this parser sets error, so both a non-zero result and a caught
            // exception are logged here.
            if (error != null) {
                Snoop.e(TAG, "电信PreLogin结果解析异常", error);
            }
        }
    }

    /**
     * 一键登录
     *
     * 获取 authCode 和 accessToken
     */
    public static void oneClickLogin(final CompletionCallback callback) {
        // Read only for logging; the login request itself takes nothing but the timeouts.
        String processId = GlobalAuthInfo.getAccessCode();
        Snoop.i(TAG, "电信OneClickLogin输入", processId);

        CtAuth.getInstance().requestLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String encryptData) {
                Snoop.i(TAG, "电信OneClickLogin输出", encryptData);
                parseOneClickLoginResponse(encryptData, callback);
            }
        });
    }

    /**
     * On result 0 the data field's accessCode is stored as the access token together with
     * authCode. Both must be non-empty, otherwise the failure carries code "0". Success also
     * clears the access code and expiry left by pre-login.
     */
    static void parseOneClickLoginResponse(String encryptData, CompletionCallback callback) {
        JiYanException error = null;
        try {
            JSONObject json = new JSONObject(encryptData);
            String msg = json.optString("msg");
            int result = json.optInt("result");
            if (0 != result) {
                // This branch reports the re-serialized JSON and does not set error, so the
                // finally block logs nothing for it.
                completionHandler(null, new JiYanException(result + "", msg, json.toString()), callback);
                return;
            } else {
                JSONObject data = json.optJSONObject("data");
                String accessToken = data.optString("accessCode");
                String authCode = data.optString("authCode");

                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(authCode)) {
                    GlobalAuthInfo.setAccessToken(accessToken);
                    GlobalAuthInfo.setAuthCode(authCode);
                    GlobalAuthInfo.setExpiresInterval("");
                    GlobalAuthInfo.setAccessCode("");
                    completionHandler(accessToken, null, callback);
                } else {
                    error = new JiYanException(result + "", msg, encryptData);
                    completionHandler(null, error, callback);
                }
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                error = new JiYanException("90011", e.getMessage(), encryptData);
                completionHandler(null, error, callback);
            } else {
                error = new JiYanException("99999", e.getMessage(), encryptData);
                completionHandler(null, error, callback);
            }
        } finally {
            if (error != null) {
                Snoop.e(TAG, "电信OneClickLogin结果解析异常", error);
            }
        }
    }

    /**
     * 电信取号
     */
    public static void getAccessCode(final CompletionCallback callback) {
        String appID = GlobalAuthInfo.getAppID();
        String appKey = GlobalAuthInfo.getAppSecret();

        Snoop.i(TAG, "电信GetAccessCode输入", appID);

        CtAuth.getInstance().init(ApplicationContext.context,
                appID, appKey, debug);

        // Sends the same pre-login request as preLogin; only the parsing of the reply differs.
        CtAuth.getInstance().requestPreLogin(ctSetting, new ResultListener() {
            @Override
            public void onResult(String encryptData) {
                Snoop.i(TAG, "电信GetAccessCode输出", encryptData);
                parseGetAccessCodeResponse(encryptData, callback);
            }
        });
    }

    /**
     * Unlike parseLoginResponse, the access code is returned to the caller instead of stored, and
     * the stored access code and expiry are cleared. The stored security phone is left as it is.
     */
    static void parseGetAccessCodeResponse(String encryptData, CompletionCallback callback) {
        JiYanException error = null;
        try {
            JSONObject json = new JSONObject(encryptData);
            String msg = json.optString("msg");
            int result = json.optInt("result");
            if (result == 0) {
                JSONObject dataJson = json.optJSONObject("data");
                String accessCode = dataJson.optString("accessCode");
                GlobalAuthInfo.setExpiresInterval("");
                GlobalAuthInfo.setAccessCode("");
                completionHandler(accessCode, null, callback);
            } else {
                error = new JiYanException(result + "", msg, encryptData);
                completionHandler(null, error, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                error = new JiYanException("90011", e.getMessage(), encryptData);
                completionHandler(null, error, callback);
            } else {
                error = new JiYanException("99999", e.getMessage(), encryptData);
                completionHandler(null, error, callback);
            }
        } finally {
            if (error != null) {
                Snoop.e(TAG, "电信GetAccessCode结果解析异常", error);
            }
        }
    }

    /**
     * Every parser result passes through here. The callback is invoked from inside
     * MainThread.postIfNeed and is dereferenced there, so it must be non-null.
     */
    static <T> void completionHandler(final T param, final JiYanException e, final CompletionCallback callback) {
        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
            @Override
            public void handler() {
                callback.handler(param, e);
            }
        });
    }
}
