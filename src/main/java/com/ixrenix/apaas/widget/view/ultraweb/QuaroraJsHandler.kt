/*
 * Declares native operations for page cache, device info, network status, location, window closing
 * and handler dispatch; most take a callbackId identifying the request.
 */
package com.ixrenix.apaas.widget.view.ultraweb

interface QuaroraJsHandler {
    fun getPageCache(callbackId: String, key: String)

    fun setPageCache(key: String, value: String)

    fun getDeviceInfo(callbackId: String)

    fun getNetworkStatus(callbackId: String)

    fun getLocation(callbackId: String, type: String)

    fun closeWindow()

    fun executeHandler(callbackId: String, handler: String, data: String)
}
