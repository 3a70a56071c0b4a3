/*
 * Parses an alert action's JSON into a notice style, a message and a list of buttons built from
 * the object entries of the "choices" array, or of "buttons" when choices gives none.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 消息提醒 Action 定义 Bean
 * @param param JsonObject
 */
internal class AlertBean(param: JsonObject) : ActionBean(param) {

    // 提示样式
    val noticeStyle: NoticeStyle = NoticeStyle.match(getAsString(param, "noticestyle"))

    // 提示内容
    val message: String = getAsString(param, "message")

    // 按钮选项列表
    val buttons: List<AlertButton>
    init {
        val btns = mutableListOf<AlertButton>()
        for (item in getAsArray(param, "choices")) {
            // Entries that are not JSON objects are skipped without error.
            if (item is JsonObject) {
                btns.add(AlertButton(item))
            }
        }

        // The "buttons" array is a fallback and the two sources are never merged. For example,
        // choices [1, {...}] yields one button, so "buttons" is ignored.
        if (btns.count() == 0) {
            for (item in getAsArray(param, "buttons")) {
                if (item is JsonObject) {
                    btns.add(AlertButton(item))
                }
            }
        }

        buttons = btns
    }

}
