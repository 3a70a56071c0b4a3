/*
 * Wraps a JSON object and exposes its "component" string, read once at construction through
 * BaseBean's getAsString.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class CtrlBean(param: JsonObject) : BaseBean(param) {
    var component = ""
        private set
    init {
        component = getAsString(param, "component")
    }
}
