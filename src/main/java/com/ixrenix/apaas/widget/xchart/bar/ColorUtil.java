/*
 * Turns a color string into an Android color int. It accepts "#" hex, "0x" or "0X" hex, a fixed
 * table of lower-case names and, when a Context is available, color resource names of the running
 * package. The one- and two-argument parseColor forms use the Context form whenever the global
 * application object is set. Otherwise they use a private path that knows only hex and the table.
 * Every path catches parse errors and returns the caller's default, so bad input does not throw to
 * the caller.
 */
package com.ixrenix.apaas.widget.xchart.bar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;

import com.ixrenix.apaas.utils.ApplicationContext;

import java.util.HashMap;

/**
 * 颜色处理工具类
 */
public class ColorUtil {

    private static Context sAppContext;

    // 预定义的颜色名称映射
    private static final HashMap<String, String> sColorNameMap = new HashMap<>();

    static {
        // 初始化颜色名称映射
        sColorNameMap.put("darkblack", "#2E2E2E");
        // Lookup is exact and case-sensitive, so "Red" misses this table; black and darkblack give
        // the same value.
        sColorNameMap.put("black", "#2E2E2E");
        sColorNameMap.put("lightblack", "#4A4A4A");
        sColorNameMap.put("darkgray", "#6B6B6B");
        sColorNameMap.put("gray", "#8B8B8B");
        sColorNameMap.put("lightgray", "#C4C4C4");
        sColorNameMap.put("whitegray", "#D4D4D4");
        sColorNameMap.put("white", "#FFFFFF");
        sColorNameMap.put("lightwhitegray", "#EEEEEE");
        sColorNameMap.put("greyishwhite", "#F5F5F5");
        sColorNameMap.put("green", "#09C194");
        sColorNameMap.put("lightgreen", "#58D7B8");
        sColorNameMap.put("darkgreen", "#16A085");
        sColorNameMap.put("blackishgreen", "#417505");
        sColorNameMap.put("brightgreen", "#7ED321");
        sColorNameMap.put("red", "#E53C51");
        sColorNameMap.put("darkred", "#D0021B");
        sColorNameMap.put("blue", "#4A90E2");
        sColorNameMap.put("lightblue", "#C2DEFF");
        sColorNameMap.put("yellow", "#F8E71C");
        sColorNameMap.put("brightyellow", "#FFF57C");
        sColorNameMap.put("orange", "#F5A623");
    }

    /**
     * 解析颜色字符串（失败时返回0）
     * @param colorStr 颜色字符串，支持多种格式：
     *                 1. 颜色名称（如red, blue, lightgreen等）
     *                 2. 十六进制颜色值（如#FF0000, 0xFF0000）
     * @return 解析后的颜色值
     */
    public static int parseColor(String colorStr) {
        // 0 is fully transparent black, so a failed parse can't be told apart from an input such
        // as "#00000000".
        return parseColor(colorStr, 0);
    }

    /**
     * 解析颜色字符串（使用自定义默认颜色作为失败时的fallback）
     * @param colorStr 颜色字符串
     * @param defaultColor 解析失败时返回的默认颜色
     * @return 解析后的颜色值
     */
    public static int parseColor(String colorStr, int defaultColor) {
        // With no global application, names outside the table never reach the resource lookup and
        // end in defaultColor.
        if (ApplicationContext.application != null) {
            return parseColor(ApplicationContext.application, colorStr, defaultColor);
        }
        // 没有全局Application时，使用原有的逻辑
        return parseOriginalColorLogic(colorStr, defaultColor);
    }

    /**
     * 解析颜色字符串（支持通过资源系统解析颜色名称）
     * @param context Context上下文
     * @param colorStr 颜色字符串
     * @param defaultColor 解析失败时返回的默认颜色
     * @return 解析后的颜色值
     */
    public static int parseColor(Context context, String colorStr, int defaultColor) {
        if (context == null || TextUtils.isEmpty(colorStr)) {
            return defaultColor;
        }

        try {
            // 处理十六进制颜色值
            if (colorStr.startsWith("#")) {
                return Color.parseColor(colorStr.toLowerCase());
            }

            if (colorStr.startsWith("0x") || colorStr.startsWith("0X")) {
                // Lower-casing first lets one replace cover both prefixes: "0XFF0000" becomes
                // "0xff0000" and then "#ff0000".
                return Color.parseColor(colorStr.toLowerCase().replace("0x", "#"));
            }

            // 首先尝试通过预定义映射查找
            String hexColor = sColorNameMap.get(colorStr);
            // The fixed table is checked before resources, so an app color resource named "red" is
            // never used for the input "red".
            if (hexColor != null) {
                return Color.parseColor(hexColor);
            }

            // 尝试通过资源系统解析颜色名称
            Resources resources = context.getResources();
            // getIdentifier returns 0 when the package has no color resource by that name, which
            // sends control to defaultColor.
            int colorResId = resources.getIdentifier(colorStr, "color", context.getPackageName());
            if (colorResId != 0) {
                return resources.getColor(colorResId, context.getTheme());
            }

            // 如果都找不到，返回默认颜色
            return defaultColor;

        } catch (Exception e) {
            // 任何异常都返回默认颜色
            return defaultColor;
        }
    }

    /**
     * 解析颜色的原有逻辑（作为fallback）
     * @param colorStr 颜色字符串
     * @param defaultColor 解析失败时返回的默认颜色
     * @return 解析后的颜色值
     */
    private static int parseOriginalColorLogic(String colorStr, int defaultColor) {
        if (TextUtils.isEmpty(colorStr)) {
            return defaultColor;
        }

        try {
            // 处理十六进制颜色值
            if (colorStr.startsWith("#")) {
                return Color.parseColor(colorStr.toLowerCase());
            }

            if (colorStr.startsWith("0x") || colorStr.startsWith("0X")) {
                return Color.parseColor(colorStr.toLowerCase().replace("0x", "#"));
            }

            // 使用预定义的颜色映射
            String hexColor = sColorNameMap.get(colorStr);
            // An unknown name leaves hexColor null, and any exception from this call, including
            // for that null, ends in defaultColor.
            return Color.parseColor(hexColor);
        } catch (Exception e) {
            return defaultColor;
        }
    }
}
