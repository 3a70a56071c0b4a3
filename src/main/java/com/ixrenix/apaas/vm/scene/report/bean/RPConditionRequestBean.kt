/*
 * Action bean holding two codes read from the action JSON keys "conditionctrlcode" and "datacode",
 * set once at construction.
 */
package com.ixrenix.apaas.vm.scene.report.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class RPConditionRequestBean(param: JsonObject) : ActionBean(param) {
    val conditionCtrlCode: String
    val dataCode: String

    init {
        this.conditionCtrlCode = getAsString(param, "conditionctrlcode")
        this.dataCode = getAsString(param, "datacode")
    }
}
