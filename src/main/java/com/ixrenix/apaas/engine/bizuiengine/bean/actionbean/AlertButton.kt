/*
 * Reads a button's title and handler from JSON, passing an empty string as the default to JsonUtil
 * for each.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.util.JsonUtil

/**
 * AlertButton
 * @param value JsonObject
 */
internal class AlertButton(value: JsonObject) {
    val title: String
    val handler: String
    init {
        this.title = JsonUtil.getJsonStr(value, "title", "")
        this.handler = JsonUtil.getJsonStr(value, "handler", "")
    }
}
