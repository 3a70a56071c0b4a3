/*
 * Holds the settings of one UI action, each read as a string from a JSON object through
 * BaseBean.getAsString; the class is open so more specific action beans can extend it.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

open class ActionBean(params: JsonObject) : BaseBean(params) {

    val type: String = getAsString(params, "type") // 动作类型
    val failHint: String = getAsString(params, "failhint") // 提交失败提示
    val successHint: String = getAsString(params, "successhint") // 提交成功提示
    /**
     * Kept as a string rather than a boolean, so callers must compare its text.
     */
    val isShowHint: String = getAsString(params, "isshowhint") // 是否显示loading
    val processHint: String = getAsString(params, "processhint") // 提交处理中提示
    val desc: String = getAsString(params, "desc") // 动作描述
    // 触发条件
    val condition: String = getAsString(params, "condition")
    // 执行模式
    val executionMode: String = getAsString(params, "queue")
    val bizLogicCode: String = getAsString(params, "logiccode")
}
