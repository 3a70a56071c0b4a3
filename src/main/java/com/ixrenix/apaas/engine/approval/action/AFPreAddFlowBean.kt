/*
 * Parses an action's JSON into a mode, the process define key used to start a new application, and
 * an optional param getter that is set only when the JSON has a param key.
 */
package com.ixrenix.apaas.engine.approval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class AFPreAddFlowBean(p: JsonObject) : ActionBean(p) {
    val mode: String
    val af_processdefinekey: String
    var param: DataGetterBean? = null

    init {
        mode = getAsString(p, "mode")
        af_processdefinekey = getAsString(p, "af_processdefinekey")
        if(p.has("param")) {
            val json = getAsObject(p, "param")
            param = DataGetterBean(json)
        }
    }
}
