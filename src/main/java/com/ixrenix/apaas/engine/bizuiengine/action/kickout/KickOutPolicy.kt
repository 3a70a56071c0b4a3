/*
 * Decides whether an action's response may trigger a kick-out. Both the global switch and exact
 * membership of the type in the mutable set must hold, and both can be changed at runtime.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.kickout

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

object KickOutPolicy {

    // 默认只对这些接口生效
    val enabledActionTypes: MutableSet<String> = mutableSetOf(
        "datarequest",
        "datasubmit",
        "visitworkdatasubmit"
    )

    @Volatile
    var enabled: Boolean = true

    fun shouldKickOut(actionType: String): Boolean {
        return enabled && actionType in enabledActionTypes
    }

    fun shouldKickOut(actionBean: ActionBean): Boolean {
        return shouldKickOut(actionBean.type)
    }
}
