package com.ixrenix.apaas.servicese.loginmodule

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

/** Sends the selected value, which must be an Int, to the channel. */
internal fun popMenuSendObject(channel: Channel<Int>, it: Any?): suspend CoroutineScope.() -> Unit = {
    channel.send(it as Int)
}
