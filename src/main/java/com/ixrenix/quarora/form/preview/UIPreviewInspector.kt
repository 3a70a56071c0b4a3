package com.ixrenix.quarora.form.preview

import android.util.Log
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONObject

object UIPreviewInspector {

    private const val local: String = "172.16.102.46"

    private const val wsPort = 7777

    //定义 webSocket
    private var socket: Socket? = null

    var delegate: UIPreviewInspectorDelegate? = null

    fun connect(ip: String = local, port: Int = wsPort) {
        val options: IO.Options = IO.Options().apply {
            transports = arrayOf("websocket")
            this.port = port
            path = "/socket.io"
        }
        val link = "http://$ip:${port}"
        socket = IO.socket(link, options)
        socket?.connect()

        //连接成功
        socket?.on(Socket.EVENT_CONNECT) {
            delegate?.didConnected()
            Log.d("UIPreviewInspector", "onOpen")
            // 向服务器发送消息
            socket?.emit("get-last-debugger-uiprotocol")
        }

        //连接错误
        socket?.on(Socket.EVENT_CONNECT_ERROR) {
            delegate?.didFailure(Exception("连接错误"))
            Log.d("UIPreviewInspector", "onFailure: ${"连接错误"}")
        }

        //接受信息

        socket?.on("receive-last-debugger-app-uiprotocol") { response ->
            val data = response.first() as? JSONObject ?: return@on
            val protocol = data["protocol"] as? String ?: return@on
            val linkparam = data["linkparam"] as? String ?: ""
            delegate?.didReceived(protocol, linkparam)
            Log.d("UIPreviewInspector", "onMessage: $protocol }")
        }
    }

    /**
     * Drops the reference after disconnecting, so a later connect builds a new client.
     */
    fun close() {
        socket?.disconnect()
        socket = null
    }
}
