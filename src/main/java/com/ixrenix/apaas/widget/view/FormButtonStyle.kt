/*
 * Lists the button shapes; match maps lowercase names to them, with null or unknown text giving
 * NONE.
 */
package com.ixrenix.apaas.widget.view

enum class FormButtonStyle {
    //按钮是圆角矩形
    ROUND,

    //按钮是圆形
    CIRCLE,

    //按钮是矩形
    RECTANGLE,

    //按钮不指定形状
    NONE;

    companion object {
        /**
         * Matching is case-sensitive, so "Round" gives NONE.
         */
        fun match(type: String?): FormButtonStyle {
            return when (type ?: "") {
                "round" -> ROUND
                "circle" -> CIRCLE
                "rectangle" -> RECTANGLE
                else -> NONE
            }
        }
    }
}
