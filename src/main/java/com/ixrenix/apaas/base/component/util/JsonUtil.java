/*
 * Reads a string from a Gson JsonObject and falls back to a default when the object is null or the
 * key is absent or JSON null.
 */
package com.ixrenix.apaas.base.component.util;

import android.text.TextUtils;

import com.google.gson.JsonObject;

public class JsonUtil {
    public static String getJsonStr(JsonObject data, String key) {
        return getJsonStr(data, key, null);
    }

    /**
     * 根据给定的key从JsonObject中获取字符串值，如果不存在则返回默认值。
     *
     * @param data      JsonObject对象
     * @param key       要获取的值对应的key
     * @param defaultStr 默认值，当key不存在、值为null，或默认值非null且值为空时返回
     * @return 获取到的字符串值，否则返回默认值
     */
    public static String getJsonStr(JsonObject data, String key, String defaultStr) {
        if (data == null || !data.has(key) || data.get(key).isJsonNull()) {
            return defaultStr;
        }
        String result = data.get(key).getAsString();
        // An empty string is replaced only when a default was given: with "x" as the default, ""
        // returns "x"; with null, "" is returned as is.
        if (defaultStr != null) {
            if (TextUtils.isEmpty(result)) {
                return defaultStr;
            }
        }
        return result;
    }
}
