/*
 * A ControlBean subtype for the work step list that adds no fields.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class VisitWorkStepListBean(params: JsonObject) : ControlBean(params) {
}
