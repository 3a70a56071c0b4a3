/*
 * Registers the network receiver with the context, at most once until it is unregistered. It also
 * sends the refresh broadcast that the manager fires after status changes. The manager registers
 * the receiver in resume() and unregisters it in suspend().
 */
package com.ixrenix.apaas.sendqueue.core

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.ixrenix.apaas.sendqueue.SendQueueBroadcastConstants

class SendQueueObserver internal constructor(
    private val context: Context,
    private val receiver: SendQueueNetChangeReceiver
) {

    /**
     * Guards against registering twice; unRegister() resets it unconditionally.
     */
    private var isRegister = false

    fun registerReceiver() {
        if (!isRegister) {
            val filter = IntentFilter(SendQueueNetChangeReceiver.action)
            context.registerReceiver(receiver, filter)
            isRegister = true
        }
    }

    fun unRegister() {
        context.unregisterReceiver(receiver)
        isRegister = false
    }

    fun refresh() {
        context.sendBroadcast(Intent(SendQueueBroadcastConstants.REFRESH_SENDQUEUE))
    }
}
