/*
 * Thin static wrappers over Android SharedPreferences: each read or write opens the named file in
 * MODE_PRIVATE. Reads go straight to the SharedPreferences getters, and writes go through edit()
 * and are committed one change at a time. Callers pass both the file name and the key on every
 * call, so the same key in two files holds two separate values.
 */
package com.ixrenix.quarora.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtils {

    /**
     * Name constants for callers to pass as file names or keys; nothing in this class reads them.
     */
    public static final String PREFERENCES = "preferences";
    public static final String MULTILANGUAGE = "multilanguage";
    public static final String DEFAULT = "default";
    public static final String USERINFO = "userinfo";
    public static final String IS_CLEAR_DATA = "is_cleared_data";
    public static final String SCREEN_BRIGHT = "screen_bright";

    public static boolean putString(Context context, String fileName, String key, String value){
        // commit() writes synchronously, blocking the calling thread, and returns false if the
        // write failed; several puts in a row mean several separate commits.
        return edit(context, fileName).putString(key, value).commit();
    }

    public static String getString(Context context, String fileName, String key, String defaultValue){
        // Returns defaultValue when the key is absent; if the key holds a non-String value the
        // getter throws ClassCastException, and the other typed getters behave the same way.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String fileName, String key, int value){
        return edit(context, fileName).putInt(key, value).commit();
    }

    public static int getInt(Context context, String fileName, String key, int defaultValue){
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getInt(key, defaultValue);
    }

    public static boolean putBoolean(Context context, String fileName, String key, boolean value){
        return edit(context, fileName).putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String fileName, String key, boolean defaultValue){
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getBoolean(key, defaultValue);
    }

    public static boolean putFloat(Context context, String fileName, String key, float value){
        return edit(context, fileName).putFloat(key, value).commit();
    }

    public static float getFloat(Context context, String fileName, String key, float defaultValue){
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getFloat(key, defaultValue);
    }

    public static boolean putLong(Context context, String fileName, String key, long value){
        return edit(context, fileName).putLong(key, value).commit();
    }

    public static long getLong(Context context, String fileName, String key, long defaultValue){
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getLong(key, defaultValue);
    }

    public static boolean remove(Context context, String fileName, String key){
        return edit(context, fileName).remove(key).commit();
    }

    public static boolean clear(Context context, String fileName){
        // Empties the whole file, not one key, and returns the commit result.
        return edit(context, fileName).clear().commit();
    }

    public static boolean contains(Context context, String fileName, String key){
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).contains(key);
    }

    public static Map<String, ?> getAll(Context context, String fileName) {
        // SharedPreferences requires callers not to modify the returned map.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getAll();
    }

    private static SharedPreferences.Editor edit(Context context, String fileName){
        // Each call makes a fresh Editor, so a change is only saved when the caller commits that
        // same Editor.
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit();
    }

}
