/*
 * Reads one menu entry's fields from a JSON object through the BaseBean getters. The label falls
 * back from "text" to "title", and each "eventlist" element becomes an EventTriggerBean.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean

class MenuBean(param: JsonObject) : BaseBean(param) {
    /**
     * The "title" value is used only when getAsString yields an empty string for "text". If both
     * are empty, the label stays empty.
     */
    val text: String = let {
        var text: String = getAsString(param, "text")
        if (text.isEmpty()) {
            text = getAsString(param, "title")
        }
        text
    }
    val icon: String = getAsString(param, "icon")
    val individual: String = getAsString(param, "individual")
    val functionCode: String = getAsString(param, "functioncode")
    /**
     * Kept as a string; FormMenuVM hides the entry only when this is exactly "1" or "true".
     */
    val hidden: String = getAsString(param, "hidden")
    val eventList = getAsArray(param, "eventlist").map { EventTriggerBean(it.asJsonObject) }.toTypedArray()
}
