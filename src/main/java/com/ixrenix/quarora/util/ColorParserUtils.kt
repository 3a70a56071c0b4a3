/*
 * Turns "icon,#color" strings into values. writeDefaultColor fills in a missing icon or color from
 * defaultIcon and the seven-entry colors palette. parseColorAlpha takes the color part, puts an
 * alpha prefix in place of "#" and passes the result to ColorUtil. parseIconStr splits such a
 * string into a name and a number. getObjectList is a separate Gson helper that maps a JSON array
 * onto a list of one class. colors and defaultIcon are mutable shared state that writeDefaultColor
 * reads.
 */
package com.ixrenix.quarora.util

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.quarora.apaas.ui.model.NewGroupNavigationModel

object ColorParserUtils {
    /**
     * Callers index this list with index % 7, so it must keep at least seven entries.
     */
    var colors: List<String> = listOf(
        "#1A85FF",
        "#FFC116",
        "#3AC892",
        "#FF9E0D",
        "#479DFF",
        "#37C58F",
        "#7482FF"
    )
    var defaultIcon: String = "quarora"

    /**
     * 解析带透明度的颜色
     *
     * @param iconStr "icon,#color" 或 "#color"，不含颜色时使用默认颜色
     * @param alpha 替换 "#" 的透明度前缀
     * @return 颜色值
     */
    fun parseColorAlpha(iconStr: String, alpha: String): Int {
        var iconStr = iconStr
        var parseColor = ""
        // For "home,#1A85FF" with alpha "#80", the last part becomes "#801A85FF". A string with no
        // "#" falls back to "#3AC892". A lone "#1A85FF" is used whole.
        val hasComma = iconStr.contains(",")
        val hasPoundKey = iconStr.contains("#")
        if (hasComma && hasPoundKey) {
            val split = iconStr.split(",")
            iconStr = split[split.size - 1]
        } else if (!hasPoundKey) {
            iconStr = "#3AC892"
        }
        parseColor = iconStr.replace("#", alpha)
        return ColorUtil.parseColor(parseColor)
    }

    /**
     * 写入默认的颜色
     *
     * @param setColor 已设置的 icon 和/或颜色
     * @param index 用于选取默认颜色的序号
     * @return "icon,color" 形式的字符串
     */
    fun writeDefaultColor(setColor: String, index: Int): String {
        if (TextUtils.isEmpty(setColor)) {
            // With index 9, 9 % 7 = 2, which gives "quarora,#3AC892". A negative index gives a
            // negative remainder and the list lookup fails.
            return defaultIcon + "," + colors[index % 7]
        } else {
            //只输入了 icon
            if (!setColor.contains(",") && !setColor.contains("#")) {
                return setColor + "," + colors[index % 7]
            } else if (!setColor.contains(",") && setColor.contains("#")) {
                //只输入了 color
                return defaultIcon + "," + setColor
            } else {
                return setColor
            }
        }
    }

    /**
     * 将 "icon,color" 拆分为 icon 名称和颜色值
     */
    private fun parseIconStr(gridModelList: List<NewGroupNavigationModel>?, dataStr: String, index: Int): List<String> {
        val iconArrTemp: MutableList<String> = ArrayList<String>()
        val iconArrTemp2 = dataStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
        var iconName = ""
        var iconIndex = 0
        // Both "home," and "" reach this branch, because dropLastWhile removes trailing empty
        // parts. Here the second value is a palette position, while the other branch stores a
        // parsed color int.
        if (iconArrTemp2.size == 1 || iconArrTemp2.size == 0) {
            iconName = dataStr.replace(",".toRegex(), "")
            //colors
            iconIndex = if (gridModelList == null || gridModelList.isEmpty()) {
                0
            } else {
                gridModelList[index].getIconColorId() % 7
            }
        } else {
            iconName = iconArrTemp2[0]
            iconIndex = ColorUtil.parseColor(iconArrTemp2[1])
        }
        iconArrTemp.add(iconName)
        iconArrTemp.add(iconIndex.toString())
        return iconArrTemp
    }

    fun <T> getObjectList(jsonString: String, cls: Class<T>): List<T> {
        val list: MutableList<T> = ArrayList<T>()
        try {
            val gson = Gson()
            for (jsonObject in JsonParser.parseString(jsonString).getAsJsonArray()) {
                list.add(gson.fromJson<T>(jsonObject, cls))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }
}
