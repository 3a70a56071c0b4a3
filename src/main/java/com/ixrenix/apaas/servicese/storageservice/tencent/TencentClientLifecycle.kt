/*
 * Caches one TencentClient per callback.uniqueID, creating it while holding the companion's lock
 * so that concurrent first calls share one instance; entries are never removed.
 */
package com.ixrenix.apaas.servicese.storageservice.tencent

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

class TencentClientLifecycle {

    companion object {
        private val clients = mutableMapOf<String, TencentClient>()


        fun getClient(callback: OSSClientCallback): TencentClient {
            return synchronized(this) {
                val fetchId = callback.uniqueID
                clients[fetchId] ?: let {
                    TencentClient(callback).apply { clients[fetchId] = this }
                }
            }
        }
    }
}
