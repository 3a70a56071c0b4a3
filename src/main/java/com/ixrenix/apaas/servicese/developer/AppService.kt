package com.ixrenix.apaas.servicese.developer

import android.content.pm.ApplicationInfo
import android.util.Log
import com.google.gson.GsonBuilder
import com.ixrenix.apaas.servicese.developer.api.APIController
import com.ixrenix.apaas.servicese.developer.api.formTraceHolder
import com.ixrenix.apaas.servicese.developer.api.loginTraceHolder
import com.ixrenix.apaas.utils.ApplicationContext
import java.net.BindException
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer

class AppService {
    companion object {
        private const val PORT: Int = 9002
        private const val TAG = "AppService"
    }

    private val debugLog: Boolean =
        (ApplicationContext.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0

    private fun logd(msg: String) {
        if (debugLog) Log.d(TAG, msg)
    }

    private fun loge(msg: String, tr: Throwable? = null) {
        if (!debugLog) return
        if (tr != null) Log.e(TAG, msg, tr) else Log.e(TAG, msg)
    }

    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private var wsServer: DeveloperWebSocketServer? = null

    private var apiController: APIController? = null

    @Volatile
    private var isStart: Boolean = false

    // 收包 Channel：容量足够，防止 onMessage 被阻塞
    private val incoming = Channel<Incoming>(Channel.UNLIMITED)

    // 协程作用域：SupervisorJob 防止单个子协程异常影响整个 scope
    private var scope: CoroutineScope = newScope()

    init {
        startConsumer()
    }

    private fun newScope(): CoroutineScope =
        CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private fun startConsumer() {
        scope.launch {
            for (msg in incoming) {
                try {
                    when (msg) {
                        is Incoming.Text -> handleMessage(
                            requestBuffer = msg.message.toByteArray(Charsets.UTF_8),
                            contentBuffer = null,
                            conn = msg.conn
                        )

                        is Incoming.Binary -> handleBinaryMessage(msg.bytes, msg.conn)
                    }
                } catch (e: Exception) {
                    loge("process incoming error", e)
                }
            }
        }
    }

    // region start/stop
    fun stop() {
        isStart = false
        val server = wsServer
        wsServer = null

        // 先用同一个 scope 异步关闭 server，关闭完成后再取消 scope。
        val localScope = scope
        localScope.launch {
            try {
                server?.stop(1000)
            } catch (e: Exception) {
                loge("stop error", e)
            } finally {
                localScope.cancel()
            }
        }
    }

    fun start() {
        // 避免重复开启多组 server
        if (wsServer != null) {
            isStart = true
            return
        }
        isStart = true
        if (!scope.isActive) {
            scope = newScope()
            startConsumer()
        }

        // 预先获取两个 trace holder 的实例
        formTraceHolder.get()
        loginTraceHolder.get()

        apiController = APIController()
        val address = InetSocketAddress(PORT)
        wsServer = DeveloperWebSocketServer(address).apply {
            isReuseAddr = true
        }

        wsServer?.start()
    }

    private fun onBindFailed() {
        isStart = false
        wsServer = null
    }
    // endregion

    // region send
    /**
     * 可从任意线程调用，内部用 try-catch 兜住并发关闭等情况
     */
    fun sendMessage(command: String, data: Any) {
        try {
            val wsServer = wsServer ?: return
            val json = gson.toJson(mapOf("command" to command, "data" to data))
            wsServer.broadcast(json)
        } catch (e: Exception) {
            loge("sendMessage error", e)
        }
    }

    private suspend fun handleMessage(
        requestBuffer: ByteArray,
        contentBuffer: ByteArray?,
        conn: WebSocket
    ) {
        try {
            val requestJson = String(requestBuffer, Charsets.UTF_8)
            val request = gson.fromJson(requestJson, com.google.gson.JsonObject::class.java) ?: return
            val command = request.get("command")?.asString ?: return
            val params = request.get("params")?.takeIf { it.isJsonObject }
                ?.let { gsonToMap(it.asJsonObject) }
            dispatchCommand(command, params, contentBuffer, conn)
        } catch (e: Exception) {
            loge("handleMessage error", e)
        }
    }

    private suspend fun handleBinaryMessage(bytes: ByteArray, conn: WebSocket) {
        try {
            val buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
            val jsonLength = buffer.int
            val jsonBytes = ByteArray(jsonLength)
            buffer.get(jsonBytes)

            val contentBuffer =
                if (buffer.remaining() > 0) ByteArray(buffer.remaining()).also { buffer.get(it) }
                else null

            val requestJson = String(jsonBytes, Charsets.UTF_8)
            val request = gson.fromJson(requestJson, com.google.gson.JsonObject::class.java) ?: return
            val command = request.get("command")?.asString ?: return
            val params = request.get("params")?.takeIf { it.isJsonObject }
                ?.let { gsonToMap(it.asJsonObject) }
            dispatchCommand(command, params, contentBuffer, conn)
        } catch (e: Exception) {
            loge("handleBinaryMessage error", e)
        }
    }
    // endregion

    // region dispatch
    /**
     * suspend：内部需要调用 suspend API。
     */
    private suspend fun dispatchCommand(
        command: String,
        params: Map<String, Any?>?,
        contentBuffer: ByteArray?,
        conn: WebSocket
    ) {
        val ctrl = apiController ?: return
        logd("==> 收到指令 command=$command params=$params")
        val result: Any? = try {
            when (command) {
                "login" -> ctrl.login()
                "accountLogin" -> ctrl.accountLogin(params ?: emptyMap())
                "listDatabase" -> ctrl.listDatabase()
                "selectDBTableStruct" -> ctrl.selectDBTableStruct(params ?: emptyMap())
                "selectDBTableData" -> ctrl.selectDBTableData(params ?: emptyMap())
                "listDBTable" -> ctrl.listDBTable(params ?: emptyMap())
                "executeDBSql" -> ctrl.executeDBSql(params ?: emptyMap())
                "listLocalFileOrDir" -> ctrl.listLocalFileOrDir(params ?: emptyMap())
                "deleteLocalFileOrDir" -> ctrl.deleteLocalFileOrDir(params ?: emptyMap())
                "downloadFileOrDir" -> ctrl.downloadFileOrDir(params ?: emptyMap())
                "reviewFileContent" -> ctrl.reviewFileContent(params ?: emptyMap())
                "uploadFileContent" -> {
                    val filePath = params?.get("filePath") as? String ?: ""
                    ctrl.uploadFileContent(filePath, contentBuffer ?: ByteArray(0))
                }

                "heartbeat" -> mapOf<String, Any?>()
                else -> {
                    // 其他指令：若已注册的 FormTraceAPI 匹配该指令则转发，否则返回 null
                    val traceApi = formTraceHolder.get()
                    if (traceApi != null && traceApi.matchAPI(command)) {
                        traceApi.requestFormInfo(command, params as Map<String, Any>?)
                    } else null
                }
            }
        } catch (e: Exception) {
            loge("dispatchCommand '$command' failed, params=$params", e)
            sendResponse(conn, command, mapOf("error" to (e.message ?: e.toString())))
            return
        }
        logd("<== 返回结果 command=$command result=${previewOf(result)}")
        sendResponse(conn, command, result)
    }
    // endregion

    // region send response
    private fun previewOf(data: Any?): String = when (data) {
        null -> "null"
        is ByteArray -> "ByteArray(${data.size} bytes)"
        else -> data.toString().let { if (it.length > 500) it.take(500) + "…" else it }
    }

    private fun sendResponse(conn: WebSocket, command: String, data: Any?) {
        try {
            if (data is ByteArray) {
                val jsonString = gson.toJson(mapOf("command" to command))
                val jsonBytes = jsonString.toByteArray(Charsets.UTF_8)
                val buffer = ByteBuffer
                    .allocate(4 + jsonBytes.size + data.size)
                    .order(ByteOrder.LITTLE_ENDIAN)
                buffer.putInt(jsonBytes.size)
                buffer.put(jsonBytes)
                buffer.put(data)
                conn.send(buffer.array())
            } else {
                val jsonString = gson.toJson(mapOf("command" to command, "data" to data))
                conn.send(jsonString)
            }
        } catch (e: Exception) {
            loge("sendResponse error", e)
        }
    }
    // endregion

    // region utils
    private fun gsonToMap(json: com.google.gson.JsonObject): Map<String, Any?> {
        val result = mutableMapOf<String, Any?>()
        for ((key, value) in json.entrySet()) {
            result[key] = when {
                value.isJsonObject -> gsonToMap(value.asJsonObject)
                value.isJsonArray -> value.asJsonArray.map { element ->
                    when {
                        element.isJsonObject -> gsonToMap(element.asJsonObject)
                        element.isJsonPrimitive -> element.asJsonPrimitive.asString
                        else -> element.toString()
                    }
                }
                value.isJsonPrimitive -> {
                    if (value.asJsonPrimitive.isBoolean) value.asBoolean
                    else if (value.asJsonPrimitive.isNumber) value.asNumber
                    else value.asString
                }
                value.isJsonNull -> null
                else -> value.toString()
            }
        }
        return result
    }
    // endregion

    // region WebSocket server
    private inner class DeveloperWebSocketServer(address: InetSocketAddress) : WebSocketServer(address) {
        override fun onOpen(conn: WebSocket?, handshake: ClientHandshake?) {
            logd("onOpen: ${conn?.remoteSocketAddress}")
        }

        override fun onClose(conn: WebSocket?, code: Int, reason: String?, remote: Boolean) {
            logd("onClose: code=$code reason=$reason")
        }

        override fun onMessage(conn: WebSocket?, message: String?) {
            // 仅入队，不做耗时处理，避免阻塞底层 I/O 线程
            val target = conn ?: return
            val text = message ?: return
            incoming.trySend(Incoming.Text(text, target))
        }

        override fun onMessage(conn: WebSocket?, message: ByteBuffer?) {
            // 拷贝出剩余字节后入队
            val target = conn ?: return
            val buf = message ?: return
            val bytes = ByteArray(buf.remaining())
            buf.get(bytes)
            incoming.trySend(Incoming.Binary(bytes, target))
        }

        override fun onError(conn: WebSocket?, ex: Exception) {
            loge("onError", ex)
            if (conn == null && ex is BindException) {
                onBindFailed()
            }
        }

        override fun onStart() {
            logd("wsServer started on port $PORT")
        }
    }

    // 入队的消息封装
    private sealed interface Incoming {
        data class Text(val message: String, val conn: WebSocket) : Incoming
        data class Binary(val bytes: ByteArray, val conn: WebSocket) : Incoming
    }
    // endregion
}
