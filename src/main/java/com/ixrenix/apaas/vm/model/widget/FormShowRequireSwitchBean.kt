/*
 * Marks a plain control as type "showRequireSwitch", overriding what the base constructor
 * assigned.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormShowRequireSwitchBean(params:JsonObject) : ControlBean(params) {

    init {
        type = "showRequireSwitch"
    }
}
