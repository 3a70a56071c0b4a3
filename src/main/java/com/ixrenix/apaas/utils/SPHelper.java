/*
 * Wraps Android SharedPreferences in static calls that name the preferences file by a string and
 * open it in mode 0, which is Context.MODE_PRIVATE. Every write gets a fresh Editor from edit and
 * finishes it with commit, so the write is synchronous and its boolean result is passed back to
 * the caller. The overloads without a Context forward to the Context versions using
 * ApplicationContext.Companion.getContext(). The nested Default class does the same but fixes the
 * file name.
 */
package com.ixrenix.apaas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

@SuppressWarnings("unused")
public class SPHelper {
    /**
     * commit blocks the calling thread until the value is written to disk. Two successive puts are
     * therefore two separate disk writes, not one atomic change; for several keys at once, use
     * edit and commit a single time.
     */
    public static boolean putString(Context context, String file, String key, String value) {
        return edit(context, file).putString(key, value).commit();
    }

    /**
     * When the key is absent, the caller's defaultValue is returned unchanged, so passing null as
     * the default can yield null.
     */
    public static String getString(Context context, String file, String key, String defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, 0);
        return sp.getString(key, defaultValue);
    }

    public static boolean putInt(Context context, String file, String key, int value) {
        return edit(context, file).putInt(key, value).commit();
    }

    /**
     * Like every typed getter here, this one does not convert types. A key stored under another
     * type, such as a String "5", makes the call throw ClassCastException instead of returning the
     * default.
     */
    public static int getInt(Context context, String file, String key, int defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, 0);
        return sp.getInt(key, defaultValue);
    }

    /**
     * This is the same commit path as the other puts; the local editor variable changes nothing.
     */
    public static boolean putBoolean(Context context, String file, String key, boolean value) {
        SharedPreferences.Editor editor = edit(context, file);
        return editor.putBoolean(key, value).commit();
    }

    public static boolean getBoolean(Context context, String file, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(file, 0);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    public static boolean putFloat(Context context, String file, String key, float value) {
        return edit(context, file).putFloat(key, value).commit();
    }

    public static float getFloat(Context context, String file, String key, float defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, 0);
        return sp.getFloat(key, defaultValue);
    }

    public static boolean putLong(Context context, String file, String key, long value) {
        return edit(context, file).putLong(key, value).commit();
    }

    public static long getLong(Context context, String file, String key, long defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(file, 0);
        return sp.getLong(key, defaultValue);
    }

    /**
     * These context-free overloads add no behaviour of their own. They only work once
     * ApplicationContext.Companion.getContext() can supply a context at the time of the call.
     */
    public static boolean putString(String file, String key, String value) {
        return putString(ApplicationContext.Companion.getContext(), file, key, value);
    }

    public static String getString(String file, String key, String defaultValue) {
        return getString(ApplicationContext.Companion.getContext(), file, key, defaultValue);
    }

    public static boolean putInt(String file, String key, int value) {
        return putInt(ApplicationContext.Companion.getContext(), file, key, value);
    }

    public static int getInt(String file, String key, int defaultValue) {
        return getInt(ApplicationContext.Companion.getContext(), file, key, defaultValue);
    }

    public static boolean putBoolean(String file, String key, boolean value) {
        return putBoolean(ApplicationContext.Companion.getContext(), file, key, value);
    }

    public static boolean getBoolean(String file, String key, boolean defaultValue) {
        return getBoolean(ApplicationContext.Companion.getContext(), file, key, defaultValue);
    }

    public static boolean putFloat(String file, String key, float value) {
        return putFloat(ApplicationContext.Companion.getContext(), file, key, value);
    }

    public static float getFloat(String file, String key, float defaultValue) {
        return getFloat(ApplicationContext.Companion.getContext(), file, key, defaultValue);
    }

    public static boolean putLong(String file, String key, long value) {
        return putLong(ApplicationContext.Companion.getContext(), file, key, value);
    }

    public static long getLong(String file, String key, long defaultValue) {
        return getLong(ApplicationContext.Companion.getContext(), file, key, defaultValue);
    }

    /**
     * Removing a key that is not present is not an error; the edit is still committed.
     */
    public static boolean remove(Context context, String file, String key) {
        return edit(context, file).remove(key).commit();
    }

    public static boolean remove(String file, String key) {
        return remove(ApplicationContext.Companion.getContext(), file, key);
    }

    /**
     * Deletes every key in the named file only; other preferences files are left untouched.
     */
    public static boolean clear(Context context, String file) {
        return edit(context, file).clear().commit();
    }

    public static boolean clear(String file) {
        return clear(ApplicationContext.Companion.getContext(), file);
    }

    public static boolean contains(String file, String key) {
        return contains(ApplicationContext.Companion.getContext(), file, key);
    }

    /**
     * Reports whether the key is present, whatever its type. This separates a stored value that
     * happens to equal a default from a key that was never written.
     */
    public static boolean contains(Context context, String file, String key) {
        return context.getSharedPreferences(file, 0).contains(key);
    }

    /**
     * Returns every key of the file with its value typed as it was stored, for example Integer for
     * putInt or Long for putLong.
     */
    public static Map<String, ?> getAll(Context context, String file) {
        return context.getSharedPreferences(file, 0).getAll();
    }

    public static Map<String, ?> getAll(String file) {
        return getAll(ApplicationContext.Companion.getContext(), file);
    }

    /**
     * Exposed so callers can batch changes. For example, edit("f").putInt("a", 1).putInt("b",
     * 2).commit() writes both keys in one commit. Nothing is saved until the caller commits or
     * applies the editor.
     */
    public static SharedPreferences.Editor edit(Context context, String file) {
        return context.getSharedPreferences(file, 0).edit();
    }

    public static SharedPreferences.Editor edit(String file) {
        return edit(ApplicationContext.Companion.getContext(), file);
    }

    /**
     * default file name
     */
    public static class Default {
        /**
         * This is the file name used by every Default method, and it equals SPUtils.DEFAULT, so
         * both classes read and write the same preferences file.
         */
        private static String name = "default";

        /**
         * The context is passed explicitly instead of going through the context-free overloads;
         * the result is identical.
         */
        public static boolean putString(String key, String value) {
            return SPHelper.putString(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static String getString(String key, String defaultValue) {
            return SPHelper.getString(ApplicationContext.Companion.getContext(), name, key, defaultValue);
        }

        public static boolean putInt(String key, int value) {
            return SPHelper.putInt(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static int getInt(String key, int defaultValue) {
            return SPHelper.getInt(ApplicationContext.Companion.getContext(), name, key, defaultValue);
        }

        public static boolean putBoolean(String key, boolean value) {
            return SPHelper.putBoolean(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static boolean getBoolean(String key, boolean defaultValue) {
            return SPHelper.getBoolean(ApplicationContext.Companion.getContext(), name, key, defaultValue);
        }

        public static boolean putFloat(String key, float value) {
            return SPHelper.putFloat(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static float getFloat(String key, float defaultValue) {
            return SPHelper.getFloat(ApplicationContext.Companion.getContext(), name, key, defaultValue);
        }

        public static boolean putLong(String key, long value) {
            return SPHelper.putLong(ApplicationContext.Companion.getContext(), name, key, value);
        }

        public static long getLong(String key, long defaultValue) {
            return SPHelper.getLong(ApplicationContext.Companion.getContext(), name, key, defaultValue);
        }
    }
}
