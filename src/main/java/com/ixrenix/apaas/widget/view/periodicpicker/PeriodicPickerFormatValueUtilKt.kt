/*
 * Helpers for the picker's time text: one zero-pads a number, the other strips a leading zero.
 */
@file:JvmName("PeriodicPickerFormatValueUtilKt")

package com.ixrenix.apaas.widget.view.periodicpicker

/**
 * 月/日/时:分/月-日/日/时 的“分”非常常用，算作特殊的用法，这里进行特殊处理
 * 补充0
 * 1:2->01:02
 */
internal fun formatTextUnit(value: Int): String {
    return if (value < 10) "0$value" else value.toString()
}

/** 去除开头的0
 * 01->1
 */
internal fun formatText(text: String): String {
    // Only two-character strings change: "08" becomes "8" and "00" becomes "0".
    return if (text.startsWith("0") && text.length == 2) {
        text.substring(1, text.length)
    } else {
        text
    }
}
