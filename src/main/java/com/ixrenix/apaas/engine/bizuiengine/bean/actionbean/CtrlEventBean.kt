package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 控件触发事件 Action 定义 Bean
 * @param param JsonObject
 */
internal class CtrlEventBean(param: JsonObject) : ActionBean(param) {

    // 事件触发
    val trigger: String = getAsString(param, "trigger")

    // 控件 code
    val ctrlCode: String = getAsString(param, "ctrlcode")

}
