/*
 * Maps a notice style string from action JSON to an enum constant, each carrying a display label.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

/**
 * NoticeStyle
 */
internal enum class NoticeStyle(var value: String) {
    Info("提示"),
    Error("错误"),
    Confirm("确定"),
    Waring("警告");

    companion object {
        /**
         * Matching is exact and case-sensitive, so null, "info" and any unknown value, such as
         * "Error", all give Info.
         */
        fun match(value: String?): NoticeStyle {
            val v = value ?: ""
            return when (v) {
                "waring" -> Waring
                "error" -> Error
                "confirm" -> Confirm
                else -> Info
            }
        }
    }
}
