/*
 * Builds a provider authority by appending a fixed suffix to the app's package name.
 */
package net.dalrezo.aidetect.utils.photo.util;

import android.content.Context;

public class ProviderUtil {

    public static String getFileProviderName(Context context) {
        return context.getPackageName() + ".takephotoprovider";
    }

}
