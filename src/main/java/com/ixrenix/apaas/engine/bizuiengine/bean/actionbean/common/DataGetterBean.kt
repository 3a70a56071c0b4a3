/*
 * Parses a data-getter JSON object into a control scope, a name, a data type and an ordered list
 * of DataPropertyBean entries. All of these are read once in the init block.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class DataGetterBean(param: JsonObject) : BaseBean(param) {

    val ctrl: CtrlBean
    val name: String
    val dataType: String
    private val _properties = mutableListOf<DataPropertyBean>()

    /**
     * Each read builds a fresh array from the private list, so callers cannot change the parsed
     * properties.
     */
    val properties: Array<DataPropertyBean>
        get() = _properties.toTypedArray()

    /**
     * This nested class shadows the package-level CtrlBean inside this class, so ctrl reads
     * "scope" here rather than "component".
     */
    class CtrlBean(param: JsonObject) : BaseBean(param) {
        var scope = ""
            private set

        init {
            scope = getAsString(param, "scope")
        }
    }

    init {
        val asObject = getAsObject(param, "ctrl")
        ctrl = CtrlBean(asObject)
        name = getAsString(param, "name")
        dataType = getAsString(param, "datatype")
        val asArray = getAsArray(param, "properties")
        // Every entry must be a JSON object, because Gson's asJsonObject throws for anything else.
        for (i in asArray) {
            _properties.add(DataPropertyBean(i.asJsonObject))
        }
    }
}
