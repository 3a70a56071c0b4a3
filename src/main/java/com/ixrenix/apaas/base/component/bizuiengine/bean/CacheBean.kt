/*
 * Holds a page's cache settings, read once in the constructor from a JSON object; PageInfoBean
 * builds one only when its JSON has a cache entry.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class CacheBean(param:JsonObject):BaseBean(param) {

    val enable: String?
    val title: String?
    val keys: Array<String>
    val submitEvents: Array<String>

    init {
        enable = getAsString(param,"enable")
        title = getAsString(param,"title")
        keys = getAsArray(param,"keys").map { it.asString }.toTypedArray()
        submitEvents = getAsArray(param,"submitevents").map { it.asString }.toTypedArray()
    }

}
