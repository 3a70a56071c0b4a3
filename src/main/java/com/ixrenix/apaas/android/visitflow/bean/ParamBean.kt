/*
 * Reads a param object from JSON in the constructor: the name and defaultfrom strings, plus each
 * properties entry wrapped as a DataPropertyBean.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

/**
 * 参数中的组件
 */
class ParamBean(params: JsonObject) : BaseBean(params) {
    /*param中的name*/
    val name: String
    /*param中的默认来源*/
    val defaultFrom:String
    /*param中的边界信息*/
    val properties: Array<DataPropertyBean>

    init {
        name = getAsString(params, "name")
        defaultFrom = getAsString(params, "defaultfrom")
        // Each array element is cast to JsonObject, so an element of any other JSON kind throws
        // here.
        properties = getAsArray(params, "properties").map {
            DataPropertyBean(it as JsonObject)
        }.toTypedArray()
    }
}
