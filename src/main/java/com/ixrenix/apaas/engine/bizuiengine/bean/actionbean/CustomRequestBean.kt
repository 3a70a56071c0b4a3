/*
 * Parses a custom request action into uri, method and page size strings, plus ordered getter and
 * setter beans read from the "getter" and "setter" arrays. Both lists are filled once in init and
 * are exposed only as arrays.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

/**
 * CustomRequestBean
 * @param params JsonObject
 */
internal class CustomRequestBean(params: JsonObject): ActionBean(params) {

    private val _getter: MutableList<DataGetterBean> = mutableListOf()
    private val _setter: MutableList<DataSetterBean> = mutableListOf()

    /**
     * The property is named url but reads the JSON key "uri".
     */
    val url: String = getAsString(params, "uri")
    val method: String = getAsString(params, "method")
    /**
     * The key here is camel-case "pageSize". The value stays a string and is not parsed as a
     * number.
     */
    val pageSize: String = getAsString(params, "pageSize")

    init {
        for (item in getAsArray(params, "getter")) {
            // Every getter and setter entry must be a JSON object, or Gson's asJsonObject throws.
            val v = item.asJsonObject
            _getter.add(DataGetterBean(v))
        }

        for (item in getAsArray(params, "setter")) {
            val v = item.asJsonObject
            _setter.add(DataSetterBean(v))
        }
    }

    /**
     * getter
     */
    val getter: Array<DataGetterBean>
        get() {
            // Each read builds a new array, so callers cannot change the internal list through it.
            return _getter.toTypedArray()
        }

    /**
     * setter
     */
    val setter: Array<DataSetterBean>
        get() {
            return _setter.toTypedArray()
        }

}
