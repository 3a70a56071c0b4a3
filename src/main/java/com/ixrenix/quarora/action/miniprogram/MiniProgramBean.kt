/*
 * Holds the mini-program launch parameters (userName, path and miniprogramType), each filled from
 * the action's JSON params through getAsString when the bean is built.
 */
package com.ixrenix.quarora.action.miniprogram

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 启动小程序
 */
class MiniProgramBean(params: JsonObject) : ActionBean(params) {
    var userName = ""
    var path = ""
    var miniprogramType = ""

    init {
        this.userName = getAsString(params, "userName")
        this.path = getAsString(params, "path")
        this.miniprogramType = getAsString(params, "miniprogramType")
    }
}
