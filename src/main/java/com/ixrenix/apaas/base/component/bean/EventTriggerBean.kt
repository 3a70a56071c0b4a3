/*
 * Holds the handler and trigger strings read from the JSON object at construction, the same as
 * ContinuePhotoSettingBean.
 */
package com.ixrenix.apaas.base.component.bean

import com.google.gson.JsonObject

class EventTriggerBean(param: JsonObject) : BaseBean(param) {
    val handler = getAsString(param, "handler")
    val trigger = getAsString(param, "trigger")
}
