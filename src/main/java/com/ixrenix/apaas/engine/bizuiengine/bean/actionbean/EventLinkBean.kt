package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 事件链 Action 定义 Bean
 * @param param JsonObject
 */
internal class EventLinkBean(param: JsonObject) : ActionBean(param) {

    // 请求的事件链 code
    val handler: String = getAsString(param, "handler")

}
