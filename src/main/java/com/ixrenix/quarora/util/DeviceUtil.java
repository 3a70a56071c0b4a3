// Keeps the push registration id that the push receiver reports (written from its caller, MyReceiver).
package com.ixrenix.quarora.util;

import com.ixrenix.apaas.utils.ApplicationContext;

public class DeviceUtil {
    public static void saveJpushRegistrationID(String regId) {
        SPUtils.putString(ApplicationContext.Companion.getContext(), SPUtils.DEFAULT, "jpush_registration_id", regId);
    }
}
