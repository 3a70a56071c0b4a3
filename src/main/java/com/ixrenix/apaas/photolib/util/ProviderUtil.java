/*
 * Builds a provider authority string by appending ".provider" to the app's package name, so a
 * package a.b gives a.b.provider.
 */
package com.ixrenix.apaas.photolib.util;

import android.content.Context;

public class ProviderUtil {


    public ProviderUtil() {
    }

    public static String getFileProviderName(Context context) {
        return context.getPackageName()+".provider";
    }
}
