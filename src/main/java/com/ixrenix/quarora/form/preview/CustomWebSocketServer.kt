/*
 * Runs a WebSocket server on the given address and passes its events to an optional delegate.
 * Opening a connection reports a translated success message. Closing reports a translated failure
 * with no exception, and an error reports one with the exception. Each text message is parsed as a
 * JSON object, and only those whose handler names receive-last-debugger-app-uiprotocol go further.
 * For those, the protocol field, itself a JSON string, is parsed again and sent to the delegate
 * with teCode and linkParam.
 */
package com.ixrenix.quarora.form.preview

import android.util.Log
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.translate
import java.net.InetSocketAddress
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class CustomWebSocketServer(
        host: InetSocketAddress,
        val delegate: UIPreviewWebSocketInspectorDelegate?) : WebSocketServer(host) {

    companion object {
        private val TAG by lazy {
            CustomWebSocketServer::class.java.simpleName
        }
    }

    override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
        Log.d(TAG, "onOpen()客户端连接成功: remote = ${conn?.remoteSocketAddress} local = ${conn?.localSocketAddress}")
        delegate?.didConnected(translate("连接已成功，等待接收数据"))
    }

    //收到客户端发回的数据
    override fun onMessage(conn: WebSocket?, message: String?) {
        Log.d(TAG, "onMessage()服务器收到信息 message -> $message")
        val jsonObject = Gson().fromJson<JsonObject>(message, JsonObject::class.java)
        // toString keeps the JSON quotes around a string value, so the check below uses contains
        // instead of equality.
        val handler = jsonObject.get("handler").toString()
        // 接口匹配
        if (!handler.contains("receive-last-debugger-app-uiprotocol")) {
            return
        }
        // 协议 json
        val protocolStr = jsonObject.get("protocol").asString
        val protocolJsonObject = Gson().fromJson<JsonObject>(protocolStr, JsonObject::class.java)
        val protocol = protocolJsonObject.toString()
        // linkparam
        val linkparam = jsonObject.get("linkParam").asString
        // TeCode
        val TeCode = jsonObject.get("teCode").asString

        delegate?.didReceived(protocol, TeCode, linkparam)
    }

    override fun onClose(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
        Log.d(TAG, "onClose()服务器关闭 reason -> $reason")
        delegate?.didFailure(translate("连接已断开"), null)
    }

    override fun onError(conn: WebSocket?, ex: Exception?) {
        Log.d(TAG, "onError()出现异常 error -> $ex")
        delegate?.didFailure(translate("服务器异常，请稍后重试"), ex)
    }

    override fun onStart() {
        Log.d(TAG, "onStart()服务器开启成功")
    }
}
