/*
 * Returns a coroutine block that sends the chosen Int to the channel, suspending while the channel
 * cannot take it.
 */
package com.ixrenix.apaas.servicese.loginmodule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

internal fun popMenuSendInt(channel: Channel<Int>, it: Int): suspend CoroutineScope.() -> Unit = {
    channel.send(it)
}
