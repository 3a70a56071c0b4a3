/*
 * Keeps one AWSClient per callback uniqueID for the whole process, creating it on first request
 * under a lock on the companion; the private map is only ever added to, so a client is reused
 * until the process ends.
 */
package com.ixrenix.apaas.servicese.storageservice.aws

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

class AWSClientLifecycle {
    companion object {
        private val clients: MutableMap<String, AWSClient> = mutableMapOf()
        fun getClient(callBack: OSSClientCallback): AWSClient {
            synchronized(this) {
                val uniqueID = callBack.uniqueID
                val client = clients[uniqueID]
                if(client == null){
                    val newClient = AWSClient(callBack)
                    clients[uniqueID] = newClient
                    return newClient
                }
                return client
            }
        }
    }
}
