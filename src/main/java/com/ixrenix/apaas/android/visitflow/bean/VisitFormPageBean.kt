/*
 * Extends a page bean with the skip and submit event codes, both read once in the constructor from
 * the page's workstep object.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

/**
 * 调访表单pagebean
 */
class VisitFormPageBean(param: JsonObject, rawValue: String) : PageBean(param, rawValue) {
    /*跳过提交按钮点击的eventCode*/
    val skipEventCode: String
    /*提交按钮提交的eventCode*/
    val submitEventCode: String

    init {
        val workStep = getAsObject(param, "workstep")
        skipEventCode = getAsString(workStep, "skipeventcode")
        submitEventCode = getAsString(workStep, "submiteventcode")
    }

}
