/*
 * Keeps one AzureClient per callback uniqueID under a lock on the companion, so later callbacks
 * with the same ID reuse the client and credential provider of the first callback.
 */
package com.ixrenix.apaas.servicese.storageservice.azure

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

class AzureClientLifecycle {
    companion object {

        private val clients = mutableMapOf<String, AzureClient>()

        fun getClient(callback: OSSClientCallback): AzureClient {
            synchronized(this) {
                val uniqueID = callback.uniqueID
                return clients[uniqueID] ?: let {
                    AzureClient(callback).apply {
                        clients[uniqueID] = this
                    }
                }
            }
        }
    }
}
