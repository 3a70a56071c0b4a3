/*
 * Sends the selection as Int; a non-Int value throws ClassCastException.
 */
package com.ixrenix.apaas.servicese.loginmodule

import kotlinx.coroutines.channels.Channel

/**
 *多租户切换消息投递
 */

internal suspend fun Channel<Int>.sendTenantSelection(positionID: Any){
    return send(positionID as Int)
}
