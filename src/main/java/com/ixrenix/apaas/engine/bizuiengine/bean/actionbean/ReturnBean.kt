/*
 * Reads a return action's target page code and page count.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class ReturnBean(param: JsonObject): ActionBean(param) {

    val pageCode = getAsString(param,"pagecode")
    /**
     * Kept as the raw string, with no number parsing done here.
     */
    val pageCount = getAsString(param,"pagecount")
}
