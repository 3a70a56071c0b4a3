/*
 * Copies a toast action's message, title, notice style, duration and position out of the JSON
 * once, at construction.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * All fields stay strings, so duration is not converted to a number here.
 */
class ToastBean(
    param: JsonObject
): ActionBean(param) {
    // 消息主体
    val message: String = getAsString(param,"message")
    // 标题
    val title: String = getAsString(param,"title")
    // 通知样式
    val noticeStyle: String = getAsString(param,"noticestyle")
    // 持续时间
    val duration: String = getAsString(param,"duration")
    // 位置
    val position: String = getAsString(param,"position")
}
