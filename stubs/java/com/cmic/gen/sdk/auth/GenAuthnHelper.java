// Stand-in for China Mobile one-click login com.cmic.gen.sdk.auth.GenAuthnHelper: no carrier
// network here, so every request answers "not available" through its listener.
package com.cmic.gen.sdk.auth;

import android.content.Context;
import org.json.JSONException;
import org.json.JSONObject;

public class GenAuthnHelper {
    private static final GenAuthnHelper INSTANCE = new GenAuthnHelper();

    public static void setDebugMode(boolean debug) { }

    public static GenAuthnHelper getInstance(Context context) { return INSTANCE; }

    private static void notAvailable(GenTokenListener listener) {
        JSONObject o = new JSONObject();
        try {
            o.put("resultCode", "200010");
            o.put("desc", "one-click login not available");
        } catch (JSONException ignored) {
        }
        listener.onGetTokenComplete(0, o);
    }

    public void setOverTime(long overTime) { }

    public void getPhoneInfo(String appId, String appKey, GenTokenListener listener) { notAvailable(listener); }

    public void loginAuth(String appId, String appKey, GenTokenListener listener, int requestCode) { notAvailable(listener); }

    public void oneClickLogin(String accessToken, GenTokenListener listener) { notAvailable(listener); }

    public void mobileAuth(String appId, String appKey, GenTokenListener listener) { notAvailable(listener); }
}
