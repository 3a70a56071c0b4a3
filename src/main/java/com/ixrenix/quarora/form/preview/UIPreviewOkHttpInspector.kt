/*
 * Keeps one OkHttp WebSocket client connection and sends outgoing text through a queue that a
 * single background thread drains. connect only starts the handshake; onOpen stores the socket,
 * sets CONNECT and starts the thread, while onFailure sets DISCONNECT. sendMessage only enqueues,
 * and the thread peeks at the head, removes it only after send succeeds, and stops once CLOSED_TAG
 * reaches the head. close pushes CLOSED_TAG, preceded by a disconnect frame while still connected.
 */
package com.ixrenix.quarora.form.preview

import android.util.Log
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener

object UIPreviewOkHttpInspector: WebSocketListener() {

    /**
     * 连接代理
     */
    var delegate: UIPreviewInspectorDelegate? = null

    private var webSocket: WebSocket? = null

    /**
     * Holds a WorkStatus rawValue and is read and written by callers, OkHttp callback threads and
     * the send thread.
     */
    private var workStatus = AtomicInteger(WorkStatus.NONE.rawValue)

    private var sendThread: Thread? = null

    private val sendQueue = LinkedBlockingQueue<String>()

    /**
     * Queue sentinel that is never sent: when it reaches the head, the send thread clears the
     * queue, cancels the socket, resets to NONE and exits.
     */
    const val CLOSED_TAG = "close_sockect"

    private val client = OkHttpClient()
        .newBuilder()
        .pingInterval(60, TimeUnit.SECONDS)
        .connectTimeout(15, TimeUnit.SECONDS)   // 15秒连接超时
        .readTimeout(15, TimeUnit.SECONDS)      // 15秒读取超时
        .writeTimeout(15, TimeUnit.SECONDS)     // 15秒写入超时
        .build()

    /**
     * Returns at once; the result arrives later through onOpen or onFailure.
     */
    fun connect(url: String) {
        val request: Request = Request.Builder()
            .url(url)
            .build()

        client.newWebSocket(request, this)
        Log.d("UIPreviewInspector", " 链接地址：$url")

    }


    fun sendMessage(message: String) {
        sendQueue.add(message)
    }

    fun close() {
        // When disconnected, the queue is cleared first because in that state the send thread acts
        // only on a CLOSED_TAG at the head. When connected, a disconnect frame is queued before
        // the sentinel. In NONE, close does nothing.
        if (workStatus.get() == WorkStatus.DISCONNECT.rawValue && sendThread != null) {
            // 连接已断开，只标记线程该关闭了
            sendQueue.clear()
            sendMessage(CLOSED_TAG)
        } else if (workStatus.get() != WorkStatus.NONE.rawValue && workStatus.get() != WorkStatus.DISCONNECT.rawValue) {
            // 断开连接 + 标记线程该关闭了
            sendMessage("1[\"disconnect\"]")
            sendMessage(CLOSED_TAG)
        }
    }

    private fun runSendThread() {
        // Guards against a second thread when onOpen runs again for a new connection.
        if (sendThread != null) {
            return
        }
        workStatus.set(WorkStatus.CONNECT.rawValue)

        sendThread = Thread {
            // Polls without blocking, so the loop keeps spinning while the queue is empty or no
            // socket is stored yet.
            while (workStatus.get() != WorkStatus.NONE.rawValue) {

                // While disconnected, every queued message waits except a CLOSED_TAG at the head.
                if (workStatus.get() == WorkStatus.DISCONNECT.rawValue && sendQueue.peek() != CLOSED_TAG) {
                    continue
                }

                val localSocket = webSocket ?: continue

                // 只查看队头，发送成功后才从队列移除
                val queue = sendQueue
                val sendItem = queue.peek() ?: continue
                    if (sendItem == CLOSED_TAG) {

                        queue.clear()
                        sendThread = null
                        localSocket.cancel()
                        workStatus.set(WorkStatus.NONE.rawValue)
                        Log.d(
                            "UIPreviewInspector",
                            " 线程关闭"
                        )

                        break
                    }

                    // A false result leaves the item at the head, so the next pass retries it.
                    val isSuccess = localSocket.send(sendItem)

                    Log.d(
                        "UIPreviewInspector",
                        "发送消息：$sendItem 结果：$isSuccess"
                    )

                    if (isSuccess) {
                        queue.remove(sendItem)
                    }
            }
        }
        sendThread!!.start()
    }


    override fun onOpen(webSocket: WebSocket, response: Response) {
        this.webSocket = webSocket
        workStatus.set(WorkStatus.CONNECT.rawValue)
        runSendThread()
        delegate?.didConnected()
        Log.d("UIPreviewInspector", "onOpen")
    }

    @Throws(IOException::class)
    override fun onMessage(webSocket: WebSocket, text: String) {
        Log.d("UIPreviewInspector", "onMessage: $text")
        delegate?.didReceived(text, null)
    }

    /**
     * Invoked when a web socket has been closed due to an error reading from or writing to the
     * network. Both outgoing and incoming messages may have been lost. No further calls to this
     * listener will be made.
     */
    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
        // The send thread keeps running in this state; a later close is needed for it to exit.
        workStatus.set(WorkStatus.DISCONNECT.rawValue)
        delegate?.didFailure(Exception(t.message))
        Log.d("UIPreviewInspector", "onFailure: " + t.message + response)
    }

}
