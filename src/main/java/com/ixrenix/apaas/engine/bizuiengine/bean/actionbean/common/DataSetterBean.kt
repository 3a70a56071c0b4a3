/*
 * Parses a data-setter JSON object. Unlike DataGetterBean, it takes the control as a flat
 * "ctrlcode" string rather than a nested object, and it keeps the same list of DataPropertyBean
 * entries.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class DataSetterBean(param: JsonObject) : BaseBean(param) {
    val ctrlCode: String
    val name: String
    val dataType: String
    private val _properties = mutableListOf<DataPropertyBean>()
    /**
     * Returns a new array copy on every access.
     */
    val properties: Array<DataPropertyBean>
        get() = _properties.toTypedArray()

    init {
        ctrlCode = getAsString(param, "ctrlcode")
        name = getAsString(param, "name")
        dataType = getAsString(param, "datatype")
        val asArray = getAsArray(param, "properties")
        // Properties keep the order of the JSON array.
        for (i in asArray) {
            _properties.add(DataPropertyBean(i.asJsonObject))
        }
    }
}
