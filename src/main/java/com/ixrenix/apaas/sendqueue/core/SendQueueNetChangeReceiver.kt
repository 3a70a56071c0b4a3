/*
 * Base receiver for connectivity-change broadcasts; it exposes the action string so the observer
 * can build its intent filter.
 */
package com.ixrenix.apaas.sendqueue.core

import android.content.BroadcastReceiver
import android.net.ConnectivityManager

abstract class SendQueueNetChangeReceiver : BroadcastReceiver() {
    companion object {
        private val Action = ConnectivityManager.CONNECTIVITY_ACTION

        val action: String
            get() = Action
    }

}
