// Stand-in for Tencent Bugly com.tencent.bugly.crashreport.CrashReport: no crash upload here; it
// keeps the settings and user data it is given and logs the init.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;
import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final Map<String, String> userData = new HashMap<>();
    private static String userId, deviceId, deviceModel, appChannel;

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) { }

        public boolean isUploadProcess() { return uploadProcess; }

        public void setUploadProcess(boolean uploadProcess) { this.uploadProcess = uploadProcess; }
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        Log.i("CrashReport", "init " + appId + " (stand-in, no upload)");
    }

    public static void setUserId(String id) { userId = id; }

    public static void setDeviceId(Context context, String id) { deviceId = id; }

    public static void setDeviceModel(Context context, String model) { deviceModel = model; }

    public static void setAppChannel(Context context, String channel) { appChannel = channel; }

    public static void putUserData(Context context, String key, String value) { userData.put(key, value); }
}
