/*
 * Wraps GenAuthnHelper to run the phone-number login steps and map each reply into GlobalAuthInfo
 * and a JiYanException. A single helper instance is created lazily with a timeout in seconds.
 * preLogin reads the stored app credentials, runs getPhoneInfo and, only on success, runs login,
 * which stores the security phone and an access code. oneClickLogin then spends that access code
 * for an access token, while getAccessCode asks for a token directly. Every parser treats
 * resultCode 103000 as success, turns any other code or a JSON failure into a JiYanException, logs
 * errors once in finally, and delivers results through completionHandler.
 */
package com.ixrenix.jiyansdk.mobile;

import com.cmic.gen.sdk.auth.GenAuthnHelper;
import com.cmic.gen.sdk.auth.GenTokenListener;
import com.ixrenix.jiyansdk.GlobalAuthInfo;
import com.ixrenix.jiyansdk.utils.ApplicationContext;
import com.ixrenix.jiyansdk.utils.CompletionCallback;
import com.ixrenix.jiyansdk.utils.JiYanException;
import com.ixrenix.jiyansdk.utils.MainThread;
import com.ixrenix.jiyansdk.utils.Snoop;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthHelper {
    /**
     * 移动SDK初始化
     */
    private static volatile GenAuthnHelper genAuthnHelper = null;
    /**
     * Timeout in seconds; values of zero or below fall back to 8 when the helper is built.
     */
    private static int timeout = 8;

    /**
     * Only takes effect if called before the first library call, because the timeout is applied
     * just once, when the helper is created.
     */
    public static void setTimeout(int timeout) {
        AuthHelper.timeout = timeout;
    }

    public static void setDebugMode(boolean debug) {
        GenAuthnHelper.setDebugMode(debug);
    }

    /**
     * Converts seconds to milliseconds on creation, e.g. timeout 5 gives 5000 and timeout 0 gives
     * 8000.
     */
    private static synchronized GenAuthnHelper getGenAuthnHelper() {
        if (genAuthnHelper != null) return genAuthnHelper;
        genAuthnHelper = GenAuthnHelper.getInstance(ApplicationContext.context);
        genAuthnHelper.setOverTime(((timeout <= 0 ? 8 : timeout) * 1000L));//超时时间
        return genAuthnHelper;
    }

    private final static String TAG = AuthHelper.class.getName();

    public static String getSDKVersion() {
        return "quick_login_android_5.9.6";
    }

    /**
     * Credentials are read once at call time and reused for both steps; a getPhoneInfo error is
     * passed to the caller unchanged and login is skipped.
     */
    public static void preLogin(final CompletionCallback callback) {
        final String appID = GlobalAuthInfo.getAppID();
        final String appKey = GlobalAuthInfo.getAppKey();
        getPhoneInfo(appID, appKey, new CompletionCallback() {
            @Override
            public <T> void handler(T t, JiYanException e) {
                if (e != null) {
                    completionHandler(t, e, callback);
                } else {
                    AuthHelper.login(appID, appKey, callback);
                }
            }
        });
    }

    private static void getPhoneInfo(String appID, String appKey, final CompletionCallback callback) {
        // The key is masked in the log.
        Snoop.i(TAG, "移动PreLogin输入", appID, "***");
        getGenAuthnHelper().getPhoneInfo(appID, appKey, new GenTokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                Snoop.i(TAG, "移动PreLogin输出", jsonObject);
                parseGetPhoneInfoResponse(jsonObject, callback);
            }
        });
    }

    private static void parseGetPhoneInfoResponse(JSONObject jsonObject, CompletionCallback callback) {
        JiYanException exception = null;
        try {
            // A missing or non-integer resultCode throws JSONException and is reported as 90011.
            int code = jsonObject.getInt("resultCode");
            if (103000 == code) {
                completionHandler(null, null, callback);
            } else {
                // Any non-success code becomes the error code as a string, with the whole reply as
                // both message and detail.
                exception = new JiYanException(code + "", jsonObject.toString(), jsonObject.toString());
                completionHandler(null, exception, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                exception = new JiYanException("90011", e.getMessage(), jsonObject.toString());
                completionHandler(null, exception, callback);
            } else {
                exception = new JiYanException("99999", e.getMessage(), jsonObject.toString());
                completionHandler(null, exception, callback);
            }
        } finally {
            // Logs once for every error path, whether from a bad code or a parsing exception.
            if (exception != null) {
                Snoop.e(TAG, "移动PreLogin结果解析异常", exception);
            }
        }
    }

    public static void login(String appID, String appKey, final CompletionCallback callback) {
        Snoop.i(TAG, "移动Login输入", appID, "***");
        getGenAuthnHelper().loginAuth(appID, appKey, new GenTokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                Snoop.i(TAG, "移动Login输出", jsonObject);
                parseLoginResponse(jsonObject, callback);
            }
        }, -1);
    }

    /**
     * 解析服务返回的结果。
     */
    static void parseLoginResponse(JSONObject jobj, CompletionCallback callback) {
        JiYanException exception = null;
        try {
            //服务端返回当前请求返回的状态码
            int resultCode = jobj.getInt("resultCode");
            if (103000 == resultCode) {
                // getString throws when securityphone is absent, so a success code without it
                // becomes 90011 before anything is stored.
                String securityphone = jobj.getString("securityphone");
                GlobalAuthInfo.setSecurityPhone(securityphone);
                // On success the returned token is stored as the access code and the expiry
                // interval is stored as the string "600".
                GlobalAuthInfo.setAccessCode(jobj.optString("token"));
                GlobalAuthInfo.setExpiresInterval("600");
                // The result handed back is the security phone as read from GlobalAuthInfo.
                completionHandler(GlobalAuthInfo.getSecurityPhone(), null, callback);
            } else {
                exception = new JiYanException(resultCode + "", jobj.toString(), jobj.toString());
                completionHandler(null, exception, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                exception = new JiYanException("90011", e.getMessage(), jobj.toString());
                completionHandler(null, exception, callback);
            } else {
                exception = new JiYanException("99999", e.getMessage(), jobj.toString());
                completionHandler(null, exception, callback);
            }
        } finally {
            if (exception != null) {
                Snoop.e(TAG, "移动Login结果解析异常", exception);
            }
        }
    }

    /**
     * 移动一键登录
     */
    public static void oneClickLogin(final CompletionCallback callback) {
        // Uses the access code stored by parseLoginResponse, so login must have succeeded first.
        final String accessToken = GlobalAuthInfo.getAccessCode();
        Snoop.i(TAG, "移动OneClickLogin输入", accessToken);
        getGenAuthnHelper().oneClickLogin(accessToken, new GenTokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                Snoop.i(TAG, "移动OneClickLogin输出", jsonObject);
                parseOneClickLoginResponse(jsonObject, callback);
            }
        });
    }

    /**
     * 解析服务返回的结果。
     */
    static void parseOneClickLoginResponse(JSONObject jobj, CompletionCallback callback) {
        JiYanException exception = null;
        try {

            //服务端返回当前请求返回的状态码
            int resultCode = jobj.getInt("resultCode");
            if (103000 == resultCode) {
                // optString yields "" for a missing token, so success can still deliver an empty
                // token.
                String token = jobj.optString("token");
                GlobalAuthInfo.setAccessToken(token);
                // The access code and expiry are cleared after use, so a second oneClickLogin
                // without a new login sends an empty code.
                GlobalAuthInfo.setExpiresInterval("");
                GlobalAuthInfo.setAccessCode("");
                completionHandler(token, null, callback);
            } else {
                exception = new JiYanException(resultCode + "", jobj.toString(), jobj.toString());
                completionHandler(null, exception, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                exception = new JiYanException("90011", e.getMessage(), jobj.toString());
                completionHandler(null, exception, callback);
            } else {
                exception = new JiYanException("99999", e.getMessage(), jobj.toString());
                completionHandler(null, exception, callback);
            }
        } finally {
            if (exception != null) {
                Snoop.e(TAG, "移动OneClickLogin结果解析异常", exception);
            }
        }
    }

    /**
     * Requests a token directly with the stored credentials, independent of the preLogin and login
     * steps.
     */
    public static void getAccessCode(final CompletionCallback callback) {
        String appID = GlobalAuthInfo.getAppID();
        String appKey = GlobalAuthInfo.getAppKey();
        Snoop.i(TAG, "移动GetAccessCode输入", appID, "***");
        getGenAuthnHelper().mobileAuth(appID, appKey, new GenTokenListener() {
            @Override
            public void onGetTokenComplete(int i, JSONObject jsonObject) {
                Snoop.i(TAG, "移动GetAccessCode输出", jsonObject);
                parseGetAccessCodeResponse(jsonObject, callback);
            }
        });
    }

    /**
     * 解析服务返回的结果。
     */
    static void parseGetAccessCodeResponse(JSONObject jobj, CompletionCallback callback) {
        JiYanException exception = null;
        try {
            //服务端返回当前请求返回的状态码
            int resultCode = jobj.getInt("resultCode");
            if (103000 == resultCode) {
                // The token is only returned, not stored as an access token; the access code and
                // expiry are still cleared as in oneClickLogin.
                String token = jobj.optString("token");
                GlobalAuthInfo.setExpiresInterval("");
                GlobalAuthInfo.setAccessCode("");
                completionHandler(token, null, callback);
            } else {
                exception = new JiYanException(resultCode + "", jobj.toString(), jobj.toString());
                completionHandler(null, exception, callback);
            }
        } catch (Exception e) {
            if (e instanceof JSONException) {
                exception = new JiYanException("90011", e.getMessage(), jobj.toString());
                completionHandler(null, exception, callback);
            } else {
                exception = new JiYanException("99999", e.getMessage(), jobj.toString());
                completionHandler(null, exception, callback);
            }
        } finally {
            if (exception != null) {
                Snoop.e(TAG, "移动GetAccessCode结果解析异常", exception);
            }
        }
    }

    /**
     * Every public operation reports through here, so the callback runs via MainThread.postIfNeed
     * rather than on the library's listener thread.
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
