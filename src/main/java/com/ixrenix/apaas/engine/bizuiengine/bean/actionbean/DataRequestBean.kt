/*
 * Parses a data request action into mode, logic code, page size, a sorter bean, and ordered getter
 * and setter beans from the "getter" and "setter" arrays. The lists are filled once during init,
 * and each access returns a new array.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.SorterBean

/**
 * DataRequestBean
 * @param params JsonObject
 */
internal class DataRequestBean(params: JsonObject) : ActionBean(params) {

    private val _getter: MutableList<DataGetterBean> = mutableListOf()
    private val _setter: MutableList<DataSetterBean> = mutableListOf()

    val mode: String = getAsString(params, "mode")
    val logicCode: String = getAsString(params, "logiccode")
    /**
     * Reads the lowercase key "pagesize" and keeps the value as a string without numeric parsing.
     */
    val pageSize: String = getAsString(params, "pagesize")
    /**
     * Built unconditionally from the "sorter" object. The setter is private, so only this class
     * can replace it.
     */
    var sorter: SorterBean = SorterBean(getAsObject(params, "sorter"))
        private set

    init {
        for (item in getAsArray(params, "getter")) {
            // Entries must be JSON objects, or Gson's asJsonObject throws and construction fails.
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
        // toTypedArray copies the list on every read, so the internal list is unaffected by
        // changes to the result.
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
