/*
 * Holds a visit list's param and page code; param is mutable and can be replaced later.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class VisitListBean(params: JsonObject): BaseBean(params) {
    var param: ParamBean = ParamBean(this.getAsObject(params, "param"))
    val pageCode: String = this.getAsString(params, "pagecode")
}
