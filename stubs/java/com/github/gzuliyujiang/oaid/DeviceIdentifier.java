// Stand-in for Android_CN_OAID com.github.gzuliyujiang.oaid.DeviceIdentifier: the OAID is empty
// (no vendor service); the Android ID is read from the system settings.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

public class DeviceIdentifier {
    public static String getOAID(Context context) { return ""; }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
