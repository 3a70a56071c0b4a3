// Stand-in for China Telecom one-click login cn.com.chinatelecom.account.sdk.CtAuth: no carrier
// network here, so every request answers "not available" through its listener.
package cn.com.chinatelecom.account.sdk;

import android.content.Context;
import cn.com.chinatelecom.account.api.CtSetting;

public class CtAuth {
    private static final CtAuth INSTANCE = new CtAuth();
    private static final String NOT_AVAILABLE = "{\"result\":-1,\"msg\":\"one-click login not available\"}";

    public static CtAuth getInstance() { return INSTANCE; }

    public void init(Context context, String appId, String appSecret, boolean debug) { }

    public void requestPreLogin(CtSetting setting, ResultListener listener) { listener.onResult(NOT_AVAILABLE); }

    public void requestLogin(CtSetting setting, ResultListener listener) { listener.onResult(NOT_AVAILABLE); }
}
