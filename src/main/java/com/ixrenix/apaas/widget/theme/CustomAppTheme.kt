/*
 * Stores a two-value theme choice in shared preferences and maps it to avatar drawables and
 * colors. saveThemeSelection writes under the "default" store with the customTheme key. Each
 * getter rereads the stored value through getThemeSelection on every call, so a new save takes
 * effect on the next lookup. Any stored value other than the light one resolves to the dark
 * resources.
 */
package com.ixrenix.apaas.widget.theme

import android.content.Context
import com.ixrenix.apaas.utils.SPUtils
import com.ixrenix.apaas.quarora_lib.R

object CustomAppTheme {
    // SP常量
    const val CUSTOM_THEME = "customTheme"


    /**
     * 浅色主题
     */
    const val LIGHT_THEME: String = "white"

    /**
     * 深色主题
     */
    const val DARK_THEME: String = "primaryBlue"

    /**
     * 保存自定义主题选择
     */
    fun saveThemeSelection(context: Context, theme: String) {
        // Any string other than the two constants is replaced with the light theme, so only those
        // two values are ever written.
        val theme = if (theme == LIGHT_THEME || theme == DARK_THEME) theme else LIGHT_THEME
        SPUtils.putString(context, "default", CUSTOM_THEME, theme)
    }

    /**
     * 获取自定义主题选择
     */
    fun getThemeSelection(context: Context): String {
        // When nothing has been saved yet, the dark theme is returned, which differs from the
        // light fallback used when saving.
        return SPUtils.getString(context, "default", CUSTOM_THEME, DARK_THEME)
    }

    /**
     * 获取自定义主题的默认头像
     */
    fun getThemeAvatar(context: Context) = if (getThemeSelection(context) == LIGHT_THEME) {
        R.drawable.ic_avatar_light
    } else {
        R.drawable.ic_avatar_dark
    }

    /**
     * 获取自定义主题的默认背景色
     */
    fun getThemeColor(context: Context): Int {
        return if (getThemeSelection(context) == LIGHT_THEME) {
            context.getColor(R.color.bg1)
        } else {
            context.getColor(R.color.primary)
        }
    }

    /**
     * 获取自定义主题的默认文本色
     */
    fun getThemeTextColor(context: Context): Int {
        return if (getThemeSelection(context) == LIGHT_THEME) {
            context.getColor(R.color.text1)
        } else {
            context.getColor(R.color.white)
        }
    }

    /**
     * 获取自定义主题的默认文本色(3)
     */
    fun getThemeInactiveTextColor(context: Context): Int {
        return if (getThemeSelection(context) == LIGHT_THEME) {
            context.getColor(R.color.text3)
        } else {
            context.getColor(R.color.text_white_translate)
        }
    }
}
