/*
 * Static wrappers over SharedPreferences in which every call names its preferences file through
 * fileStr and opens it in MODE_PRIVATE. Writes go through the private edit helper and finish with
 * apply, so the in-memory value changes at once while the disk write runs asynchronously and
 * reports no result. Reads return the caller's default when the key is absent. The three constants
 * are file names that callers can pass as fileStr.
 */
package ixrenix.quarora.workreports.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {

    public static final String PREFERENCES = "preferences";
    public static final String USERINFO = "userinfo";
    public static final String DEFAULT = "default";

    public static void putString(Context context, String fileStr, String key, String value){
        // apply returns nothing, so a write failure can't be seen by the caller.
        edit(context, fileStr).putString(key, value).apply();
    }

    public static String getString(Context context, String fileStr, String key, String defaultValue){
        // SharedPreferences getters throw ClassCastException when the key holds a value of a
        // different type, and the same holds for the other getters here.
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static void putInt(Context context, String fileStr, String key, int value){
        edit(context, fileStr).putInt(key, value).apply();
    }

    public static int getInt(Context context, String fileStr, String key, int defaultValue){
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String fileStr, String key, boolean value){
        edit(context, fileStr).putBoolean(key, value).apply();
    }

    public static boolean getBoolean(Context context, String fileStr, String key, boolean defaultValue){
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static void putFloat(Context context, String fileStr, String key, float value){
        edit(context, fileStr).putFloat(key, value).apply();
    }

    public static float getFloat(Context context, String fileStr, String key, float defaultValue){
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static void putLong(Context context, String fileStr, String key, long value){
        edit(context, fileStr).putLong(key, value).apply();
    }

    public static long getLong(Context context, String fileStr, String key, long defaultValue){
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static void remove(Context context, String fileStr, String key){
        edit(context, fileStr).remove(key).apply();
    }

    public static void clear(Context context, String fileStr){
        // Removes every key, but only in the file named by fileStr.
        edit(context, fileStr).clear().apply();
    }

    public static boolean contains(Context context, String fileStr, String key){
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).contains(key);
    }

    public static Map<String, ?> getAll(Context context, String fileStr){
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).getAll();
    }

    /**
     * Each call gets a fresh Editor, so every put or remove is applied on its own.
     */
    private static SharedPreferences.Editor edit(Context context, String fileStr){
        return context.getSharedPreferences(fileStr, Context.MODE_PRIVATE).edit();
    }

}
