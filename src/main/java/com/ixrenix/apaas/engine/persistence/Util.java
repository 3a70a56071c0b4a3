/*
 * Static helpers over one private preferences file that holds the engine's key-value state, such
 * as per-user sync timestamps. Clearing the file wipes every key at once.
 */
package com.ixrenix.apaas.engine.persistence;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrenix.apaas.utils.SPHelper;

public class Util {
    private static final String ENGINE_SHARED_PREFERENCES_NAME = "aPaasEnginePersistence";

    /**
     * Returns an empty string when the key is absent. The overload below lets the caller choose
     * the default instead.
     */
    public static String getValueByKeyFromSharePreference(Context context, String key){
        SharedPreferences sp = context.getSharedPreferences(ENGINE_SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    public static String getValueByKeyFromSharePreference(String key, String defaultValue){
        return SPHelper.getString(ENGINE_SHARED_PREFERENCES_NAME, key, defaultValue);
    }

    public static void saveToSharePreference(String key, String value) {
        SPHelper.putString(ENGINE_SHARED_PREFERENCES_NAME, key, value);
    }

    public static void removeSharePreference(String key) {
        SPHelper.remove(ENGINE_SHARED_PREFERENCES_NAME, key);
    }

    /**
     * Removes every key in the engine file, including each user's model sync timestamp, so the
     * next sync sends its default sign.
     */
    public static void clearEngineSharedPreferences() {
        SPHelper.clear(ENGINE_SHARED_PREFERENCES_NAME);
    }

    public static boolean isDebugApk() {
        return false;
    }
}
