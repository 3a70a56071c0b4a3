/*
 * A control bean for a work step list, using ControlBean parsing unchanged.
 */
package com.ixrenix.apaas.vm.scene.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class VisitWorkStepListBean(params: JsonObject): ControlBean(params) {
}
