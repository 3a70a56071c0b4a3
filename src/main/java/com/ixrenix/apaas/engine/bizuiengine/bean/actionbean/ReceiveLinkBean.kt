/*
 * Wraps the nested "param" object of a receive-link action in a DataSetterBean, which is built
 * once at construction and exposed through getParam.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

class ReceiveLinkBean(params: JsonObject) : ActionBean(params){
    private val param: DataSetterBean
    init {
        param = getAsObject(params,"param").let {
            DataSetterBean(it)
        }
    }

    /**
     * Returns the same instance on every call, since nothing in this class rebuilds it.
     */
    fun getParam(): DataSetterBean {
        return param
    }
}
