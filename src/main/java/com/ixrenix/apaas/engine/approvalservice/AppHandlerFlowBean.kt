/*
 * Parses a handle-flow action from JSON into a business key, optional form parameters, a list of
 * process variables and a version string.
 */
package com.ixrenix.apaas.engine.approvalservice

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean
import java.util.ArrayList

class AppHandlerFlowBean(p: JsonObject) : ActionBean(p) {
    /**
     * Overwritten in init with newversion when that key is present, otherwise set back to 0.
     */
    var version = "0"
    /**
     * 流程业务key
     */
    val businessKey: String = getAsString(p, "businesskey")

    /**
     * 表单参数
     */
    var param: DataGetterBean? = null

    /**
     * 流程实例变量
     */
    private val _processInfo: MutableList<DataPropertyBean> = ArrayList()

    init {
        if (p.has("param")) {
            val paramP = getAsObject(p, "param")
            param = DataGetterBean(paramP)
        }
        // Each processinfo element must be a JSON object, since asJsonObject throws for any other
        // element.
        val processInfo = getAsArray(p, "processinfo")
        for (processInfo1 in processInfo) {
            val processInfoP = processInfo1.asJsonObject
            _processInfo.add(DataPropertyBean(processInfoP))
        }
        version = if (p.has("newversion")) {
            getAsString(p, "newversion")
        }else{
            "0"
        }
    }

    /**
     * Builds a new array on each call, so callers cannot change the internal list.
     */
    fun getProcessInfo(): Array<DataPropertyBean> {
        return _processInfo.toTypedArray()
    }
}
