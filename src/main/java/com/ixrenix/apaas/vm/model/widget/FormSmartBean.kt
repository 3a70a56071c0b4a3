/*
 * Describes a control with the fixed topic "ai-chat-markdown" and two string flags from JSON, each
 * empty when missing.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormSmartBean(params: JsonObject) : ControlBean(params) {
    val topic:String = "ai-chat-markdown"
    //是否允许重试
    val enableRetry = getJsonStr(params,"enableretry") ?: ""
    //是否从debug目录读取虚拟数据
    val debugPath  = getJsonStr(params,"debugpath") ?: ""
}
