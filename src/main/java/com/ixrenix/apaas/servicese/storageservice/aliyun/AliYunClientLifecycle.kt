/*
 * Keeps one AliYunClient per callback uniqueID for the whole process, creating it on first request
 * under a lock on the companion; the private map is only ever added to, so a client is reused
 * until the process ends.
 */
package com.ixrenix.apaas.servicese.storageservice.aliyun

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

class AliYunClientLifecycle {
    companion object {
        private val clients: MutableMap<String, AliYunClient> = mutableMapOf()
        fun getClient(callback: OSSClientCallback): AliYunClient {
            synchronized(this) {
                val uniqueID = callback.uniqueID
                val client = clients[uniqueID]
                if(client == null){
                    val newClient = AliYunClient(callback)
                    clients[uniqueID] = newClient
                    return newClient
                }
                return client
            }
        }
    }
}
