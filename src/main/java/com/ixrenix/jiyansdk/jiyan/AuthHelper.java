/*
 * Obtains the app credentials that later login calls depend on and stores them in GlobalAuthInfo,
 * either fetched from a remote service or taken from the caller. The no-argument path checks the
 * package name, the SIM operator and the active network in turn, clears GlobalAuthInfo, posts a
 * JSON request and hands the reply to parseInitJiYanSDKResponse. The parser validates the returned
 * appId, appKey and appSecret and stores them together with the current operator type. The
 * four-argument overload stores caller-supplied credentials without any network call, unless all
 * three equal "DEFAULT_APP_INFO". Every outcome reaches the caller through completionHandler,
 * which posts the callback via MainThread.postIfNeed.
 */
package com.ixrenix.jiyansdk.jiyan;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ixrenix.jiyansdk.GlobalAuthInfo;
import com.ixrenix.jiyansdk.utils.ActiveNetworkType;
import com.ixrenix.jiyansdk.utils.ApplicationContext;
import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.HttpRequest;
import com.ixrenix.jiyansdk.utils.HttpRequestCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;
import com.ixrenix.jiyansdk.utils.MainThread;
import com.ixrenix.jiyansdk.utils.NetworkInfo;
import com.ixrenix.jiyansdk.utils.OperatorType;
import com.ixrenix.jiyansdk.utils.Snoop;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {

    /**
     * Endpoint that the no-argument initialization posts its JSON body to.
     */
    private final static String PHONE_GET_APP_ADDRESS = "https://auth-service.example/ytx-api/v1.0.0/loginToken/getApp";

    /**
     * Sent as the sdkVersion field of the initialization request body.
     */
    public static String getSDKVersion() {
        return "4.1.0-withoutui";
    }

    private final static String TAG = AuthHelper.class.getName();

    /**
     * 即验SDK初始化
     */
    public static void initJiYanSDK(CompletionCallback callback) {
        // The checks run in a fixed order and the first failure reports its code and returns
        // before any request is made, so with no SIM on WiFi the caller gets 10004, not 10003.
        try {
            String packageName = getPackageName(ApplicationContext.context);
            if (TextUtils.isEmpty(packageName)) {
                JiYanException exception = new JiYanException("90003");
                Snoop.e(TAG, "即验Init检查", exception);
                completionHandler(null, exception, callback);
                return;
            }

            OperatorType opType = NetworkInfo.getOperatorType();
            // Both an unrecognised operator and a missing SIM stop initialization with the same
            // code.
            if (opType == OperatorType.UNKNOW || opType == OperatorType.NOSIM) {
                JiYanException exception = new JiYanException("10004");
                Snoop.e(TAG, "即验Init检查", exception);
                completionHandler(null, exception, callback);
                return;
            }

            ActiveNetworkType networkType = NetworkInfo.getActiveNetworkType();
            // Only a recognised non-WiFi network passes; WiFi is rejected with its own code.
            if (networkType == ActiveNetworkType.UNKNOW) {
                JiYanException exception = new JiYanException("10001");
                Snoop.e(TAG, "即验Init检查", exception);
                completionHandler(null, exception, callback);
                return;
            } else if (networkType == ActiveNetworkType.WIFI) {
                JiYanException exception = new JiYanException("10003");
                Snoop.e(TAG, "即验Init检查", exception);
                completionHandler(null, exception, callback);
                return;
            }

            // Stored credentials are cleared only after every check has passed, so a failed check
            // leaves earlier values in GlobalAuthInfo.
            GlobalAuthInfo.clean();

            String opType_ = OperatorType.getString(opType);
            // The request carries the package name, a constant type of "0", the operator as a
            // string and the SDK version.
            JSONObject body = new JSONObject(
                    new HashMap() {{
                        put("packageName", packageName);
                        put("type", "0");
                        put("carrier", opType_);
                        put("sdkVersion", getSDKVersion());
                    }}
            );
            Snoop.i(TAG, "即验Init输入", body);

            Map<String, String> headers = new HashMap<>();
            headers.put("Content-Type", "application/json;charset=utf-8");

            // The reply arrives asynchronously; both outcomes go to the same parser, with a
            // transport failure passed as an empty body plus the exception.
            HttpRequest.postRequest(
                    headers,
                    PHONE_GET_APP_ADDRESS,
                    body.toString(),
                    new HttpRequestCallback() {
                        @Override
                        public void onFailure(Exception e) {
                            parseInitJiYanSDKResponse("", e, callback);
                        }

                        @Override
                        public void onResponse(String res) {
                            parseInitJiYanSDKResponse(res, null, callback);
                        }
                    }
            );
        } catch (Exception e) {
            // Any exception thrown during the checks or the request setup is reported with an
            // empty code and the exception's message.
            JiYanException exception = new JiYanException("", e.getMessage(), "");
            Snoop.e(TAG, "即验Init检查异常", exception);
            completionHandler(null, exception, callback);
        }
    }

    public static void initJiYanSDK(String appId, String appKey, String appSecret, CompletionCallback callback) {
        // All three values must equal the sentinel; then they are ignored and credentials are
        // fetched over the network instead.
        if ("DEFAULT_APP_INFO".equals(appId) && "DEFAULT_APP_INFO".equals(appKey) && "DEFAULT_APP_INFO".equals(appSecret)) {
            initJiYanSDK(callback);
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            JiYanException exception = new JiYanException("90007", "", "appId不能为空");
            Snoop.e(TAG, "即验Init检查", exception);
            completionHandler(null, exception, callback);
            return;
        }
        // One of key or secret may be empty; only both empty is rejected, so appKey "" with
        // appSecret "s" passes.
        if (TextUtils.isEmpty(appKey) && TextUtils.isEmpty(appSecret)) {
            JiYanException exception1 = new JiYanException("90006", "", "appKey和appSecret不能同时为空");
            Snoop.e(TAG, "即验Init检查", exception1);
            completionHandler(null, exception1, callback);
            return;
        }
        // Unlike the network path, GlobalAuthInfo is not cleared here before the new values are
        // stored.
        GlobalAuthInfo.setAppID(appId);
        GlobalAuthInfo.setAppKey(appKey);
        GlobalAuthInfo.setAppSecret(appSecret);
        //设置运营商类型
        GlobalAuthInfo.setInitOpType(OperatorType.getString(NetworkInfo.getOperatorType()));
        // Success carries a null result; the credentials are only in GlobalAuthInfo.
        completionHandler(null, null, callback);
    }

    /*
     * 获取此应用包名
     * */
    private static String getPackageName(Context context) {
        // Any failure yields "", which initJiYanSDK treats as error 90003.
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            return packInfo.packageName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 解析服务返回的结果。
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private static void parseInitJiYanSDKResponse(String t, Exception exception, CompletionCallback callback) {
        Snoop.i(TAG, "即验Init输出", t, exception);
        // A transport failure wins before any parsing and is always reported as 10002 with the
        // failure message.
        if (exception != null) {
            JiYanException exception_ = new JiYanException("10002", exception.getMessage(), exception.getMessage());
            Snoop.e(TAG, "即验Init检查结果解析异常", exception_);
            completionHandler(null, exception_, callback);
            return;
        }

        try {
            // A body that is not a JSON object throws JSONException here and ends up as 90011.
            JSONObject jjson = new JSONObject(t);
            String code = jjson.optString("code"),
                    msg = jjson.optString("msg"),
                    created = jjson.optString("created");
            JSONObject data = jjson.optJSONObject("data");

            // The code is compared as text; a missing code reads as "" and fails, reported with
            // the server's msg and the raw body.
            if (!"0".equals(code)) {
                completionHandler(null, new JiYanException(code, msg, t), callback);
                return;
            }
            // 成功，存入数据
            String appID_ = data.optString("appId");
            String appKey_ = data.optString("appKey");
            String appSecret_ = data.optString("appSecret");

            // Same acceptance rules as the four-argument overload, but the raw response body is
            // attached to the error.
            if (TextUtils.isEmpty(appID_)) {
                completionHandler(null, new JiYanException("90007", "", t), callback);
                return;
            }
            if (TextUtils.isEmpty(appKey_) && TextUtils.isEmpty(appSecret_)) {
                completionHandler(null, new JiYanException("90006", "", t), callback);
                return;
            }

            GlobalAuthInfo.setAppID(appID_);
            GlobalAuthInfo.setAppKey(appKey_);
            GlobalAuthInfo.setAppSecret(appSecret_);
            // The operator type is read again when the reply arrives, not reused from the request.
            GlobalAuthInfo.setInitOpType(OperatorType.getString(NetworkInfo.getOperatorType()));

            completionHandler(null, null, callback);
        } catch (Exception e) {
            // JSONException maps to 90011; anything else, such as a failure when the data object
            // is absent, maps to 99999.
            JiYanException exception_;
            if (e instanceof JSONException) {
                exception_ = new JiYanException("90011", e.getMessage(), t);
                completionHandler(null, exception_, callback);
            } else {
                exception_ = new JiYanException("99999", e.getMessage(), t);
                completionHandler(null, exception_, callback);
            }
            Snoop.e(TAG, "initJiYanSDK", exception_);
        }
    }

    /**
     * Delivers a result and exception pair to the callback through MainThread.postIfNeed;
     * initialization always passes a null result.
     */
    static <T> void completionHandler(final T t, final JiYanException exception, final CompletionCallback callback) {
        MainThread.postIfNeed(new MainThread.MainThreadCallback() {
            @Override
            public void handler() {
                callback.handler(t, exception);
            }
        });
    }
}
