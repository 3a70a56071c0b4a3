/*
 * Holds the script text of an action, read from the "script" JSON key.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

internal class FlyCodeBean(param: JsonObject) : ActionBean(param) {
    val script: String = getAsString(param, "script")
}
