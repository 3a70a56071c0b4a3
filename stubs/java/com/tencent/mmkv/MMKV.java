// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV, a native key-value store): the called members,
// storing each MMKV id in a SharedPreferences file of the same name.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

public class MMKV {
    public static final int MULTI_PROCESS_MODE = 2;
    private static Context context;
    private final SharedPreferences sp;

    private MMKV(String id) {
        if (context == null) throw new IllegalStateException("You should Call MMKV.initialize() first.");
        sp = context.getSharedPreferences("mmkv_" + id, Context.MODE_PRIVATE);
    }

    public static String initialize(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        return context.getFilesDir().getPath() + "/mmkv";
    }

    public static MMKV defaultMMKV(int mode, String cryptKey) { return new MMKV("mmkv.default"); }

    public static MMKV mmkvWithID(String id, int mode) { return new MMKV(id); }

    public static MMKV mmkvWithID(String id, int mode, String cryptKey, String rootPath) { return new MMKV(id); }

    // void here (the SDK answers a boolean): the app uses encode as a statement, also in property setters.
    public void encode(String key, String value) { sp.edit().putString(key, value).commit(); }

    public void encode(String key, long value) { sp.edit().putLong(key, value).commit(); }

    public String decodeString(String key) { return decodeString(key, null); }

    public String decodeString(String key, String defaultValue) { return sp.getString(key, defaultValue); }

    public String getString(String key, String defaultValue) { return sp.getString(key, defaultValue); }

    public long decodeLong(String key, long defaultValue) { return sp.getLong(key, defaultValue); }

    public MMKV remove(String key) {
        sp.edit().remove(key).commit();
        return this;
    }

    public void removeValuesForKeys(String[] keys) {
        SharedPreferences.Editor e = sp.edit();
        for (String k : keys) e.remove(k);
        e.commit();
    }

    public boolean containsKey(String key) { return sp.contains(key); }

    public long count() { return sp.getAll().size(); }

    public String[] allKeys() { return sp.getAll().keySet().toArray(new String[0]); }
}
