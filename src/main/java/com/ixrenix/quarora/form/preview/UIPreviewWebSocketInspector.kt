/*
 * Owns the single local WebSocket server: start creates one with the current delegate and fixed
 * options, and stop halts it and drops the reference.
 */
package com.ixrenix.quarora.form.preview

import java.net.InetSocketAddress

object UIPreviewWebSocketInspector {
    /**
     * 连接代理
     */
    var delegate: UIPreviewWebSocketInspectorDelegate? = null

    var webSocketServer: CustomWebSocketServer? = null

    fun startWebSocketServer(host: InetSocketAddress) {
        // The delegate is passed in at creation, so assigning a new one later does not reach this
        // server.
        webSocketServer = CustomWebSocketServer(host, delegate)
        webSocketServer!!.connectionLostTimeout = 0
        webSocketServer!!.maxPendingConnections = 5
        webSocketServer!!.isReuseAddr = true
        webSocketServer!!.start()
    }

    fun stopWebSocketServer() {
        webSocketServer?.stop()
        webSocketServer = null
    }
}
