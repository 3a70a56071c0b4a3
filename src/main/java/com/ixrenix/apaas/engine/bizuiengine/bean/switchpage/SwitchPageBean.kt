/*
 * Extends PageBean with page-switch settings read from the "pageswitch" object; param and rawValue
 * are passed on to PageBean unchanged.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.switchpage

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class SwitchPageBean(param: JsonObject,rawValue:String) : PageBean(param,rawValue) {

    val pageSwitch: PageSwitchBean
    init {
        val asObject = getAsObject(param, "pageswitch")
        pageSwitch = PageSwitchBean(asObject)
    }
}
