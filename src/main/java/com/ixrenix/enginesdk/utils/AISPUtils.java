package com.ixrenix.enginesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The engine's SharedPreferences ("ai_sdk").
 */
public final class AISPUtils {
    private static final AISPUtils INSTANCE = new AISPUtils();

    public static AISPUtils getInstance() {
        return INSTANCE;
    }

    private SharedPreferences sp() {
        return EngineContext.getInstance().getContext().getSharedPreferences("ai_sdk", Context.MODE_PRIVATE);
    }

    public void put(String key, long value) {
        sp().edit().putLong(key, value).apply();
    }

    public long getLong(String key, long defValue) {
        return sp().getLong(key, defValue);
    }
}
