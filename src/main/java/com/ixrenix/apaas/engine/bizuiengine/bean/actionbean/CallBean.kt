/*
 * Holds a call action's function key and a getter bean for the call's arguments. The getter bean
 * is built only when the JSON has a "param" member.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

/**
 * Call Action 定义 Bean
 * @param p JsonObject
 */
internal class CallBean(p: JsonObject): ActionBean(p) {

    // 需要调用的函数 Key
    val key: String = getAsString(p, "key")

    // 调用参数
    var param: DataGetterBean? = null
        private set

    init {
        // Checking has first leaves param null when the key is absent, so callers must handle
        // null.
        if (p.has("param")) {
            param = DataGetterBean(getAsObject(p, "param"))
        }
    }
}
