/*
 * Parses a data submit action into queue, mode and logic code strings, plus ordered getter and
 * setter beans from the "getter" and "setter" arrays. The lists are filled once during init and
 * exposed as new arrays on each read.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

/**
 * DataSubmitBean
 * @param params JsonObject
 */
internal class DataSubmitBean(params: JsonObject): ActionBean(params) {

    private val _getter: MutableList<DataGetterBean> = mutableListOf()
    private val _setter: MutableList<DataSetterBean> = mutableListOf()

    val queue: String = getAsString(params, "queue")
    val mode: String = getAsString(params, "mode")
    val logicCode: String = getAsString(params, "logiccode")

    init {
        for (item in getAsArray(params, "getter")) {
            // Every entry must be a JSON object, or Gson's asJsonObject throws during
            // construction.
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
            // Returns a new array copy, so callers cannot modify the stored getters.
            return _getter.toTypedArray()
        }

    /**
     * setter
     */
    val setter: Array<DataSetterBean>
        get() {
            // Also copies on each read, so the stored setters stay unchanged.
            return _setter.toTypedArray()
        }

}
