/*
 * Action bean that reads a filter code, a report control code and a data code from the action
 * JSON. It also reads a "slices" array whose entries become SlicesItem value/component pairs.
 */
package com.ixrenix.apaas.vm.scene.report.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class RPDatarequestBean(param: JsonObject) : ActionBean(param) {
    private val _slices = ArrayList<SlicesItem>()
    val filterCode: String
    val reportCtrlCode: String
    val dataCode: String

    init {
        this.filterCode = getAsString(param, "filtercode")
        this.reportCtrlCode = getAsString(param, "reportctrlcode")
        this.dataCode = getAsString(param, "datacode")
        val jsonArray = getAsArray(param, "slices")
        for (jsonElement in jsonArray) {
            // Each slices entry must be a JSON object; any other element throws from asJsonObject.
            val slicesItem = SlicesItem(jsonElement.asJsonObject)
            _slices.add(slicesItem)
        }
    }

    /**
     * Each read builds a new array, so changes to it do not reach _slices.
     */
    val slices: Array<SlicesItem>
        get() = _slices.toTypedArray()

    class SlicesItem(param: JsonObject) : BaseBean(param) {
        val value: String
        val component: String

        init {
            this.value = getAsString(param, "value")
            this.component = getAsString(param, "component")
        }
    }
}
