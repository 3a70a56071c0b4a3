/*
 * Parses an action's JSON into a business key, an optional param getter and an ordered list of
 * process-info properties; the handler later matches these properties by name to pick out workflow
 * IDs.
 */
package com.ixrenix.apaas.engine.approval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class AFHandlerFlowBean(p: JsonObject) : ActionBean(p) {
    private val _processInfo: MutableList<DataPropertyBean>
    val businessKey: String
    var param: DataGetterBean? = null
    /**
     * Each read builds a new array from the backing list, so callers cannot add to or remove from
     * the stored properties.
     */
    val processInfo: Array<DataPropertyBean>
        get() = _processInfo.toTypedArray()

    init {
        _processInfo = ArrayList()
        businessKey = getAsString(p, "businesskey")
        // param stays null when the JSON has no param key.
        if(p.has("param")){
            val paramJson = getAsObject(p, "param")
            param = DataGetterBean(paramJson)
        }
        val jsonArr = getAsArray(p, "processinfo")
        for (item in jsonArr) {
            val _eleObj = item.asJsonObject
            _processInfo.add(DataPropertyBean(_eleObj))
        }
    }
}
