/*
 * Reads the handler and trigger strings from its JSON settings object once, at construction.
 */
package com.ixrenix.apaas.base.component.bean

import com.google.gson.JsonObject

class ContinuePhotoSettingBean(param: JsonObject) : BaseBean(param) {
    val handler = getAsString(param, "handler")
    val trigger = getAsString(param, "trigger")
}
