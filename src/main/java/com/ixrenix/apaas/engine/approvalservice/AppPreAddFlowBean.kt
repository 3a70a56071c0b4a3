/*
 * Parses a pre-add-flow action from JSON into a mode, a process definition key, optional form
 * parameters and a version string.
 */
package com.ixrenix.apaas.engine.approvalservice

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class AppPreAddFlowBean(p: JsonObject) : ActionBean(p) {
    var version = "0"

    /**
     * 提单模式
     */
    val mode: String = getAsString(p, "mode")

    /**
     * 流程定义Id
     */
    val af_processdefinekey: String = getAsString(p, "af_processdefinekey")

    /**
     * 表单参数
     */
    var param: DataGetterBean? = null

    init {
        // param stays null unless the key is present, so readers must handle null.
        if (p.has("param")) {
            val paramP = getAsObject(p, "param")
            param = DataGetterBean(paramP)
        }
        // Falls back to 0 when newversion is absent.
        version = if (p.has("newversion")) {
            getAsString(p, "newversion")
        }else{
            "0"
        }
    }
}
