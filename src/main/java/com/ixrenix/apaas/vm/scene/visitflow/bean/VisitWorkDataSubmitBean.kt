/*
 * Parses a submit action that has queue, mode and logic code strings. It also holds lists of data
 * getters and setters, plus a description of the next step. The getter and setter arrays are
 * filled once, in the init block. Kotlin runs initializers in textual order, so the backing lists
 * must be declared above that block.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

class VisitWorkDataSubmitBean(params: JsonObject): ActionBean(params) {
    /**
     * The fields are kept as raw strings; pageCount is not converted to a number here.
     */
    class NextStepBean(params: JsonObject): BaseBean(params) {
        val type: String = this.getAsString(params, "type")
        val pageCode: String = this.getAsString(params, "pagecode")
        val pageCount: String = this.getAsString(params, "pagecount")
    }
    private val _getter: MutableList<DataGetterBean> = mutableListOf<DataGetterBean>()
    private val _setter: MutableList<DataSetterBean> = mutableListOf<DataSetterBean>()

    val queue: String = this.getAsString(params, "queue")
    val mode: String = this.getAsString(params, "mode")
    val logicCode: String = this.getAsString(params, "logiccode")

    /**
     * Each access copies the list into a new array, so callers cannot change the stored getters or
     * setters.
     */
    val getter: Array<DataGetterBean>
        get() = this._getter.toTypedArray()

    val setter: Array<DataSetterBean>
        get() = this._setter.toTypedArray()

    init {
        // asJsonObject throws if an element is not a JSON object, which fails construction of the
        // whole bean.
        this.getAsArray(params, "getter").forEach {
            _getter.add(DataGetterBean(it.asJsonObject))
        }
        this.getAsArray(params, "setter").forEach {
            _setter.add(DataSetterBean(it.asJsonObject))
        }
    }

    /**
     * This is initialized after the init block, following declaration order.
     */
    val nextStep: NextStepBean = NextStepBean(this.getAsObject(params, "nextstep"))
}
