/*
 * Parses a URL action. Each element of bodyparams becomes its own DataGetterBean. The whole
 * queryparams array is instead wrapped as the properties of a single DataGetterBean.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

// URL操作
class URLLinkBean(param: JsonObject):ActionBean(param) {
    // 目标服务编码
    val targetCtrl = getAsString(param,"targetctrl")
    // Body参数
    val bodyParams: Array<DataGetterBean>
    get() = _bodyParams.toTypedArray()

    private val _bodyParams = mutableListOf<DataGetterBean>()
    // url参数
    val getter: DataGetterBean

    /**
     * getter has no initializer, so this block must assign it, and _bodyParams sits above the
     * block so the list already exists.
     */
    init {
        getAsArray(param,"bodyparams").forEach {
            val asJsonObject = it.asJsonObject
            _bodyParams.add(DataGetterBean(asJsonObject))
        }
        val obj = JsonObject() //方便构造DataGetterBean
        // Two query entries give one getter holding two properties, not two getters.
        obj.add("properties",getAsArray(param,"queryparams"))
        getter = DataGetterBean(obj)
    }
}
