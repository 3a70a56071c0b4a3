/*
 * Parses a smart request action. The agent code, version, smart control and streaming flag are
 * read as strings. The getter and setter arrays become DataGetterBean and DataSetterBean lists,
 * which are filled during construction and returned as fresh array copies on each access.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

class SmartRequestBean(params: JsonObject): ActionBean(params) {

    val agentCode = getAsString(params, "agentcode")
    val version = getAsString(params, "version")
    val getter: Array<DataGetterBean>
        get() = _getter.toTypedArray()
    val setter: Array<DataSetterBean>
        get() = _setter.toTypedArray()
    val smartCtrl = getAsString(params, "smartctrl")
    val streaming = getAsString(params, "streaming")

    /**
     * Both lists are declared above init so they exist when init fills them, since Kotlin runs
     * initializers in declaration order.
     */
    private val _getter = mutableListOf<DataGetterBean>()
    private val _setter = mutableListOf<DataSetterBean>()

    init {
        getAsArray(params, "getter").forEach {
            // asJsonObject throws if an array element is not a JSON object, and that aborts
            // building the whole bean.
            val asJsonObject = it.asJsonObject
            _getter.add(DataGetterBean(asJsonObject))
        }
        getAsArray(params, "setter").forEach {
            val asJsonObject = it.asJsonObject
            _setter.add(DataSetterBean(asJsonObject))
        }
    }
}
