/*
 * Holds one property entry: its name, value and alias strings, plus a control object. Here the
 * control is the package-level CtrlBean, which carries a component code. The class is open so it
 * can be subclassed.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

open class DataPropertyBean(param: JsonObject) : BaseBean(param) {
    val ctrl: CtrlBean
    val name: String
    val value: String
    val alias: String

    init {
        val asObject = getAsObject(param, "ctrl")
        ctrl = CtrlBean(asObject)
        name = getAsString(param, "name")
        value = getAsString(param, "value")
        alias = getAsString(param, "alias")
    }
}
