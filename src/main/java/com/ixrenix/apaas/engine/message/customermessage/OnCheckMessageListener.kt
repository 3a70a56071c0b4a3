/*
 * Callback pair that startCustomerMessageActivity stores for the opened message screens.
 */
package com.ixrenix.apaas.engine.message.customermessage

interface OnCheckMessageListener {
    fun onAllCheck()
    fun onRefresh()
}
