/*
 * Converts between pixels and density-independent pixels using the screen density, and reads a
 * string field from a Gson object.
 */
package com.ixrenix.apaas.widget.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class WidgetUtil {
    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int pixelToDp(Context context, int value) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (value >= 0) {
            // Negative values are returned unchanged; at density 2.0, 30 px becomes
            // Math.round(15.0) = 15 dp.
            value = Math.round(value / dm.density);
        }
        return value;
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPixel(Context context, int value) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (value >= 0) {
            // At density 2.75, 10 dp is 27.5 px and rounds to 28.
            value = Math.round(value * dm.density);
        }
        return value;
    }

    /**
     * 获取json数据中指定字段的字符串
     */
    public static String getJsonStr(JsonObject object, String key) {
        JsonElement jsonElement = object.get(key);
        // Null when the key is absent, holds JSON null, or holds an object; a number 5 comes back
        // as "5".
        return jsonElement != null && !jsonElement.isJsonNull() && !jsonElement.isJsonObject() ? jsonElement.getAsString():null;
    }

}
