/*
 * Uses the inherited min-height only when SafeParser.safeToInt gives a positive number, and
 * otherwise returns a default that callers can replace.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.utils.SafeParser

open class FormArrayControlBean(params: JsonObject) : ControlBean(params) {
    // 未配置有效 minHeight 时使用的默认值
    var defaultMinHeight = "60"

    override fun getMinHeight(): String {
        val minHeight = super.getMinHeight()
        // Example: an inherited "0" or "" is not above zero, so "60" is returned, or whatever
        // defaultMinHeight has been set to.
        return if (SafeParser.safeToInt(minHeight) > 0) {
            minHeight
        } else {
            defaultMinHeight
        }
    }

}
