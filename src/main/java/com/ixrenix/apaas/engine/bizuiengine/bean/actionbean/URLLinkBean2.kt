/*
 * Parses a URL action into a value string plus two DataGetterBean lists, one entry per element of
 * bodyparams and of queryparams. Both lists are filled at construction and returned as fresh array
 * copies.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

// URL操作
class URLLinkBean2(param: JsonObject):ActionBean(param) {
    /**
     * Callers can read this, but only this class can reassign it, and the code shown here never
     * does.
     */
    var value = getAsString(param, "value")
        private set
    // Body参数
    val bodyParams: Array<DataGetterBean>
    get() = _bodyParams.toTypedArray()
    // url参数
    val queryParams: Array<DataGetterBean>
        get() = _queryParams.toTypedArray()

    /**
     * Declared above init so both lists exist before init fills them.
     */
    private val _bodyParams = mutableListOf<DataGetterBean>()
    private val _queryParams = mutableListOf<DataGetterBean>()

    init {
        getAsArray(param, "bodyparams").forEach {
            val asJsonObject = it.asJsonObject
            _bodyParams.add(DataGetterBean(asJsonObject))
        }
        // Each query entry becomes its own getter, so three entries give three DataGetterBean
        // objects, and a non-object entry makes asJsonObject throw.
        getAsArray(param, "queryparams").forEach {
            val asJsonObject = it.asJsonObject
            _queryParams.add(DataGetterBean(asJsonObject))
        }
    }
}
