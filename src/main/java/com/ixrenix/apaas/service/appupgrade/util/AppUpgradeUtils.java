package com.ixrenix.apaas.service.appupgrade.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Install of a downloaded APK, and the version the user chose to skip.
 */
public class AppUpgradeUtils {
    private static final String SP_NAME = "app_upgrade";
    private static final String IGNORE_VERSION = "ignore_version";

    public static void installApp(Context context, File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    public static void saveIgnoreVersion(Context context, String version) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(IGNORE_VERSION, version).apply();
    }

    public static boolean isNeedIgnore(Context context, String version) {
        String ignored = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(IGNORE_VERSION, "");
        return version != null && version.equals(ignored);
    }
}
