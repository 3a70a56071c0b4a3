// Stand-in for China Unicom one-click login com.unicom.online.account.shield.UniAccountHelper: no
// carrier network here, so every request answers "not available" through its listener.
package com.unicom.online.account.shield;

import android.content.Context;

public class UniAccountHelper {
    private static final UniAccountHelper INSTANCE = new UniAccountHelper();
    private static final String NOT_AVAILABLE = "{\"resultCode\":1,\"resultMsg\":\"one-click login not available\"}";

    public static UniAccountHelper getInstance() { return INSTANCE; }

    public void setLogEnable(boolean enable) { }

    public String getSdkVersion() { return "stand-in"; }

    public UniAccountHelper init(Context context, String appKey) { return this; }

    public void setUseCacheFlag(boolean useCache) { }

    public void cuGetToken(int timeout, ResultListener listener) { listener.onResult(NOT_AVAILABLE); }

    public void cuMobileAuth(int timeout, ResultListener listener) { listener.onResult(NOT_AVAILABLE); }
}
