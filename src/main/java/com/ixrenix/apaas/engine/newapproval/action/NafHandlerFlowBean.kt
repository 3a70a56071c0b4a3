/*
 * Turns the JSON configuration of an action that opens an existing approval flow into typed
 * fields. The fields are a business key, an optional data getter from "param", the property list
 * from "processinfo" (read later by NafHandlerFlowHandler) and a version that stays "0" unless
 * "newversion" is present.
 */
package com.ixrenix.apaas.engine.newapproval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class NafHandlerFlowBean(p: JsonObject): ActionBean(p) {

    val businessKey = getAsString(p, "businesskey");
    var param: DataGetterBean? = null
    /**
     * Filled once in init and exposed only through processInfo.
     */
    private val _processInfo = mutableListOf<DataPropertyBean>()
    var version = "0"

    init {
        if (p.has("param")) {
            val p1 = getAsObject(p, "param");
            param = DataGetterBean(p1);
        }

        // Each element must be a JSON object, because Gson's asJsonObject throws on any other
        // element type.
        val processinfo = getAsArray(p, "processinfo");
        processinfo.forEach {
            val p1 = it.asJsonObject
            _processInfo.add(DataPropertyBean(p1));
        }

        if (p.has("newversion")) {
            version = getAsString(p, "newversion");
        }
    }

    /**
     * Builds a new array on every read, so callers cannot change the bean's list through it.
     */
    val processInfo: Array<DataPropertyBean>
        get() {
            return _processInfo.toTypedArray()
        }
}
