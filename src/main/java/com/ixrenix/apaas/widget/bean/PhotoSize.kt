/*
 * Three size presets, each giving a short-side and a long-side length.
 */
package com.ixrenix.apaas.widget.bean

enum class PhotoSize(val shortSide: Int, val longSide: Int) {
    NORMAL(600,840),
    LARGE(900,1200),
    X_LARGE(1200,1800),
}
