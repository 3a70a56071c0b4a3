// Stand-in for AMap's com.amap.api.services.core.ServiceSettings; not the SDK itself.
package com.amap.api.services.core;

import android.content.Context;

public class ServiceSettings {
    public static void updatePrivacyShow(Context context, boolean show, boolean contains) {}
    public static void updatePrivacyAgree(Context context, boolean agree) {}
}
