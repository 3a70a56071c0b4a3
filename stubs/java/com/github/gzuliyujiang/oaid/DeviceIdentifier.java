// Stand-in for Android_CN_OAID's DeviceIdentifier (not served by Maven Central): no OAID
// provider exists here, so getOAID gives ""; the Android id comes from the system settings.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.provider.Settings;

public final class DeviceIdentifier {
    private DeviceIdentifier() {
    }

    public static String getAndroidID(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getOAID(Context context) {
        return "";
    }
}
