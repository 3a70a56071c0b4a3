/*
 * Converts between pixels and dp using the display density, and reads a JSON member as a string.
 */
package com.ixrenix.quarora.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.gson.JsonObject;

public class WidgetUtil {

    public static int pixelToDp(Context mContext, int pixel){
        int dp;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        // Negative inputs such as -1 are returned unchanged. Example: density 2.0 and 75 px give
        // 37.5, which rounds to 38 dp.
        if(pixel>=0) dp=Math.round(pixel/metrics.density);
        else dp=pixel;
        return dp;
    }
    public static int dpToPixel(Context mContext, int dp){
        int pixel;
        DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
        if(dp>=0) pixel=Math.round(dp * metrics.density);
        else pixel=dp;
        return pixel;
    }

    public static String getJsonStr(JsonObject obj, String key){
        // Returns null when the key is absent or holds JSON null or an object (Gson's getAsString
        // throws for those).
        if (obj.get(key) != null && !obj.get(key).isJsonNull() && !obj.get(key).isJsonObject()) {
            return obj.get(key).getAsString();
        }
        return null;
    }

}
