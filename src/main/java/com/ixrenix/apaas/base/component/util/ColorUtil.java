/*
 * Turns color strings into ARGB ints, accepting #-prefixed hex, 0x-prefixed hex, a fixed table of
 * lowercase color names and, when a Context is available, color resource names. The shorter
 * parseColor overloads take the Context-aware path when ApplicationContext.application is set and
 * otherwise parse without resources. A failed parse returns the caller's default instead of
 * throwing, and getTransparentColor builds on parseColor to apply an alpha.
 */
package com.ixrenix.apaas.base.component.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.HashMap;

public class ColorUtil {
    private static Context sAppContext;

    /**
     * Keys are matched exactly, so lookups are case-sensitive: "red" resolves but "Red" does not.
     */
    private static final HashMap<String, String> sColorNameMap;

    static {
        // 静态颜色名称映射表，用于快速查找颜色名称到十六进制值的转换
        sColorNameMap = new HashMap<>();
        sColorNameMap.put("darkblack",  "#2E2E2E");
        sColorNameMap.put("black",  "#2E2E2E");
        sColorNameMap.put("lightblack",  "#4A4A4A");
        sColorNameMap.put("darkgray",  "#6B6B6B");
        sColorNameMap.put("gray",  "#8B8B8B");
        sColorNameMap.put("lightgray",  "#C4C4C4");
        sColorNameMap.put("whitegray",  "#D4D4D4");
        sColorNameMap.put("white",  "#FFFFFF");
        sColorNameMap.put("lightwhitegray",  "#EEEEEE");
        sColorNameMap.put("greyishwhite",  "#F5F5F5");
        sColorNameMap.put("green",  "#09C194");
        sColorNameMap.put("lightgreen",  "#58D7B8");
        sColorNameMap.put("darkgreen",  "#16A085");
        sColorNameMap.put("blackishgreen",  "#417505");
        sColorNameMap.put("brightgreen",  "#7ED321");
        sColorNameMap.put("red",  "#E53C51");
        sColorNameMap.put("darkred",  "#D0021B");
        sColorNameMap.put("blue",  "#4A90E2");
        sColorNameMap.put("lightblue",  "#C2DEFF");
        sColorNameMap.put("yellow",  "#F8E71C");
        sColorNameMap.put("brightyellow",  "#FFF57C");
        sColorNameMap.put("orange",  "#F5A623");
    }

    /**
     * 将颜色字符串转换为颜色值
     *
     * @param colorString 颜色字符串
     * @return 颜色值
     */
    public static int parseColor(String colorString) {
        // Unparseable or empty input yields Color.TRANSPARENT.
        return parseColor(colorString, Color.TRANSPARENT);
    }

    /**
     * 将颜色字符串转换为颜色值
     *
     * @param colorString 颜色字符串
     * @param defValue    默认值
     * @return 颜色值
     */
    public static int parseColor(String colorString, int defValue) {
        if (ApplicationContext.application != null) {
            return parseColor(ApplicationContext.application, colorString, defValue);
        } else {
            // Context 不可用时，不解析资源颜色
            return parseOriginalColorLogic(colorString, defValue);
        }
    }

    /**
     * 将颜色字符串转换为颜色值（支持资源颜色）
     * @param context       用于获取资源颜色
     * @param colorString   颜色字符串，支持硬编码、预定义颜色名、资源颜色名
     * @param defColor      解析失败时返回的默认颜色
     * @return 解析后的颜色值
     */
    public static int parseColor(Context context, String colorString, int defColor) {
        if (context == null || TextUtils.isEmpty(colorString)) {
            return defColor;
        }
        try {
            // 1. 处理硬编码格式（#RRGGBB）
            if (colorString.startsWith("#")) {
                // Color.parseColor accepts #RRGGBB or #AARRGGBB; lowercasing leaves the digits
                // unchanged.
                return Color.parseColor(colorString.toLowerCase());
            }
            // 2. 处理 0x 格式
            if (colorString.startsWith("0x") || colorString.startsWith("0X")) {
                // Lowercasing first makes "0X" match as well: "0XFF8800" becomes "0xff8800", then
                // "#ff8800".
                return Color.parseColor(colorString.toLowerCase().replace("0x", "#"));
            }
            // 3. 处理预定义颜色名
            String hexColor = sColorNameMap.get(colorString);
            if (hexColor != null) {
                return Color.parseColor(hexColor);
            }
            // 4. 处理资源颜色名
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the app package has no color resource with this name,
            // and the code then falls through to the default.
            int colorRes = resources.getIdentifier(colorString, "color", context.getPackageName());
            if (colorRes != 0) {
                return resources.getColor(colorRes, context.getTheme());
            }
            // 5. 解析失败，返回默认色
            return defColor;
        } catch (Exception e) {
            // 捕获异常（如 IllegalArgumentException、NotFoundException）
            return defColor;
        }
    }

    /**
     * 不解析资源颜色的颜色解析逻辑（用于无 Context 场景）
     */
    private static int parseOriginalColorLogic(String colorString, int defValue) {
        if (TextUtils.isEmpty(colorString)) {
            return defValue;
        }
        try {
            if (colorString.startsWith("#")) {
                return Color.parseColor(colorString.toLowerCase());
            } else if (colorString.startsWith("0x") || colorString.startsWith("0X")) {
                return Color.parseColor(colorString.toLowerCase().replace("0x", "#"));
            } else {
                // For an unknown name the map returns null; Color.parseColor rejects that with an
                // exception, and the catch turns it into defValue.
                return Color.parseColor(sColorNameMap.get(colorString));
            }
        } catch (Exception e) {
            return defValue;
        }
    }

    /**
     * 获取透明色的颜色值。
     *
     * @param colorString 色值字符串，可以是预定义的颜色名、十六进制颜色值或以"0x"或"0X"开头的十六进制颜色值。
     * @param alpha       透明度，取值范围在0.0到1.0之间。
     * @return 返回带有透明度的颜色值。
     */
    public static int getTransparentColor(String colorString, float alpha) {
        int result = Color.TRANSPARENT;
        if (TextUtils.isEmpty(colorString)) {
            return result;
        }
        try {
            int oriColor = parseColor(colorString);
            // alpha is scaled and truncated, so 0.5 gives (int) 127.5 = 127. If the string cannot
            // be parsed, parseColor returns Color.TRANSPARENT, whose red, green and blue are 0, so
            // the result is black at the given alpha.
            result = Color.argb((int) (alpha * 255), Color.red(oriColor), Color.green(oriColor), Color.blue(oriColor));
        } catch (Exception e) {
            return Color.TRANSPARENT;
        }
        return result;
    }

}
