/*
 * Offers the same file-name-keyed SharedPreferences access as SPHelper, always in MODE_PRIVATE,
 * with constants naming the files callers use. Writes go through apply rather than commit, so they
 * return void and report no failure. Each method fetches the SharedPreferences for the given file
 * itself, and no state is kept between calls.
 */
package com.ixrenix.apaas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {

    /**
     * This has the same string as SPHelper.Default's file name, so values written here are visible
     * there and the reverse.
     */
    public static final String DEFAULT = "default"; // 默认的sp文件

    public static final String MULTILANGUAGE = "multilanguage"; // 系统语言sp文件
    public static final String USERINFO = "userinfo"; // 用户信息sp文件
    public static final String SCREEN_BRIGHT = "screen_bright"; // 屏幕亮度sp文件
    public static final String IS_CLEAR_DATA = "is_cleared_data"; // 是否要清空数据
    public static final String PREFERENCES = "preferences";

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. A
     * getString straight after already sees the new value, but the caller is never told if the
     * disk write fails.
     */
    public static void putString(Context context, String fileName, String key, String value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(key, value).apply();
    }

    /**
     * An absent key returns defValue as given, including null.
     */
    public static String getString(Context context, String fileName, String key, String defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defValue);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putInt(key, value).apply();
    }

    /**
     * A key stored under a different type makes this throw ClassCastException rather than fall
     * back to defValue.
     */
    public static int getInt(Context context, String fileName, String key, int defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defValue);
    }

    public static void putBoolean(Context context, String fileName, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defValue);
    }

    public static void putFloat(Context context, String fileName, String key, float value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String fileName, String key, float defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defValue);
    }

    public static void putLong(Context context, String fileName, String key, long value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().putLong(key, value).apply();
    }

    public static long getLong(Context context, String fileName, String key, long defValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defValue);
    }

    /**
     * The removal is applied asynchronously; on an absent key it leaves the file unchanged.
     */
    public static void remove(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().remove(key).apply();
    }

    /**
     * Empties only the named file, asynchronously, just as the puts are applied.
     */
    public static void clear(Context context, String fileName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();
    }

    /**
     * Answers from the in-memory preferences, so keys just written with apply are already reported
     * as present.
     */
    public static boolean contains(Context context, String fileName, String key) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.contains(key);
    }

    /**
     * Values come back typed as they were stored, so callers must check each type before casting.
     */
    public static Map<String, ?> getAll(Context context, String fileName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.getAll();
    }

    /**
     * Returns a fresh Editor on the named file; nothing it holds is saved until commit or apply is
     * called on it.
     */
    private static SharedPreferences.Editor edit(Context context, String fileName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        return sharedPreferences.edit();
    }
}
