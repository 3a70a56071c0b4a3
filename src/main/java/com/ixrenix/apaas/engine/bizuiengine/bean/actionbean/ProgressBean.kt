/*
 * Declares a progress action that adds no fields beyond what ActionBean reads.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class ProgressBean(param: JsonObject) : ActionBean(param) {

}
