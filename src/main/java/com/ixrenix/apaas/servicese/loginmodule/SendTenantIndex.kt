/*
 * Sends the chosen tenant index, suspending until the channel accepts it.
 */
package com.ixrenix.apaas.servicese.loginmodule

import kotlinx.coroutines.channels.Channel

/**
 *投递所选租户的序号
 */

internal suspend fun Channel<Int>.sendTenantIndex(positionIndex: Int) {
    return send(positionIndex)
}
