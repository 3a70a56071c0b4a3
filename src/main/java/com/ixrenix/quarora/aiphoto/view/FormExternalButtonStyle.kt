/*
 * Background shapes for FormExternalButton, chosen inside its setColor, with match converting a
 * configuration string to a value.
 */
package com.ixrenix.quarora.aiphoto.view

enum class FormExternalButtonStyle {
    /**
     * 方形圆角
     */
    ROUND,

    /**
     * 椭圆
     */
    CIRCLE,

    /**
     * 矩形
     */
    RECTANGLE,

    /**
     * 无
     */
    NONE;

    companion object {
        /**
         * Only the exact lowercase strings "circle", "round" and "rectangle" are recognised. Null
         * or any other string falls back to NONE, which still draws a plain rectangular
         * background.
         */
        fun match(type: String?): FormExternalButtonStyle {
            when (type ?: "") {
                "circle" -> {
                    return CIRCLE
                }
                "round" -> {
                    return ROUND
                }
                "rectangle" -> {
                    return RECTANGLE
                }
                else -> {
                    return NONE
                }
            }
        }
    }
}
