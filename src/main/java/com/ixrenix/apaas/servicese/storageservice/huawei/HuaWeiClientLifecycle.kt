/*
 * Keeps one HuaWeiClient for each callback uniqueID in a map shared by the whole process.
 * getClient is synchronized, so concurrent calls with the same ID get the same instance.
 */
package com.ixrenix.apaas.servicese.storageservice.huawei

import com.ixrenix.apaas.servicese.storageservice.OSSClientCallback

class HuaWeiClientLifecycle {
	companion object {
		private val clients: MutableMap<String, HuaWeiClient> = mutableMapOf()

		@Synchronized
		fun getClient(callback: OSSClientCallback): HuaWeiClient {
			val clientID = callback.uniqueID
			val client = clients[clientID]
			return if (client == null) {
				val newClient = HuaWeiClient(callback)
				clients[clientID] = newClient
				newClient
			} else {
				client
			}
		}
	}
}
