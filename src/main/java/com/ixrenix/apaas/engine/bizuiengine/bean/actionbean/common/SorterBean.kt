/*
 * Parses a sorter JSON object. The name, data type, control code and properties come from the top
 * level, while opType and key are read from the nested "optype" object.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class SorterBean(params: JsonObject) : BaseBean(params) {
    val name: String
    val dataType: String
    val ctrlCode: String
    val opType: String
    val key: String
    private val _properties = mutableListOf<DataPropertyBean>()
    /**
     * Each access copies the private list into a new array.
     */
    val properties: Array<DataPropertyBean>
        get() = _properties.toTypedArray()

    init {
        name = getAsString(params, "name")
        dataType = getAsString(params, "datatype")
        ctrlCode = getAsString(params, "ctrlcode")
        val asArray = getAsArray(params, "properties")
        for (i in asArray) {
            _properties.add(DataPropertyBean(i.asJsonObject))
        }
        // Both the sort operation's "type" and its "key" live inside this one nested object, so
        // both fields depend on it.
        val asObject = getAsObject(params, "optype")
        opType = getAsString(asObject, "type")
        key = getAsString(asObject, "key")
    }
}
