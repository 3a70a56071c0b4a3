/*
 * Parses one param object into a name, a default source and a list of data properties.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class ParamBean(params: JsonObject): BaseBean(params) {
    val name: String = this.getAsString(params, "name")
    val defaultFrom: String = this.getAsString(params, "defaultfrom")
    /**
     * Each array element is cast to JsonObject, so a non-object element throws ClassCastException.
     */
    val properties: Array<DataPropertyBean> = this.getAsArray(params, "properties")
        .map { DataPropertyBean(it as JsonObject) }.toTypedArray()
}
