/*
 * Parses a form page and pulls the skip and submit event codes out of its nested "workstep"
 * object.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class VisitFormPageBean(param: JsonObject, rawValue: String): PageBean(param, rawValue) {
    val skipEventCode: String
    val submitEventCode: String
    init {
        val workStepBean: JsonObject = getAsObject(param, "workstep")
        skipEventCode = getAsString(workStepBean, "skipeventcode")
        submitEventCode = getAsString(workStepBean, "submiteventcode")
    }
}
