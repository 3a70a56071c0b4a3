/*
 * Callback for message operations; finish() does nothing by default.
 */
package com.ixrenix.apaas.service.message

interface MessageCallback {

    fun finish() {

    }

    fun completion(e: Exception?): Unit
}
