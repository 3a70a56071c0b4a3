/*
 * Connects native code and page JavaScript over a WebView reached through the delegate. Native
 * functions are registered by name and run when the page posts a message; callJSHandler calls the
 * other way, keeping a CallBack per generated ID until the page answers. Every incoming message
 * passes through receiveJSMessage, queue and dispatch, which pick by nativeResponseID between
 * answering a native call and running a handler.
 */
package com.ixrenix.apaas.android.lightform.bridge

import com.google.gson.Gson
import java.util.Date

class JavaScriptBridge(
    val delegate: JavaScriptBridgeDelegate
): BridgeInnerInjector.BridgeInnerInjectorCallback {

    /**
     * Makes native response IDs unique within this bridge, e.g. the first is native_0_<ms>.
     */
    private var index = 0

    /**
     * js注册的本地方法
     */
    private val handlers = mutableMapOf<String, JSHandler>()

    /**
     * Native调取JS方法时的回调
     */
    private val callBacks = mutableMapOf<String, CallBack>()

    /**
     * 消息队列
     */
    private val messageQueue = mutableListOf<MessageModel>()

    init {
        // The name must match the BridgeInjector global used by the injected script, or page
        // messages never reach receiveJSMessage.
        delegate.addJavascriptInterface(BridgeInnerInjector(this), "BridgeInjector")
    }

    /**
     * 注册方法给H5调用
     *
     * @param functionName
     * @param handler
     */
    fun register(functionName: String, handler: JSHandler) {
        this.handlers.put(functionName, handler)
    }

    /**
     * 调取JS注册的方法
     *
     * @param handlerName
     * @param params 平台传递给H5时的参数，它可以是任意类型
     * @param callBack H5响应之后的回调，通过该接口的`onComplete`方法，把数据回传给平台端
     */
    fun callJSHandler(handlerName: String, params: Any? = null, callBack: CallBack? = null) {
        val model = MessageModel()
        model.handlerName = handlerName
        model.params = params
        if (callBack != null) {
            // Only calls with a callback get an ID; the page echoes it back so
            // handleCallFromNative can find the entry.
            val mark = "native_${index++}_${Date().time}"
            model.nativeResponseID = mark
            callBacks[mark] = callBack
        }
        // Gson writes the map as JSON text, which lands in the script as an object literal;
        // callFromNative accepts objects as well as strings.
        val jsString = "javascript: WXJavaScriptBridge.callFromNative(${Gson().toJson(model.toJson())})"
        delegate.evaluateJavascript(jsString)
    }

    /**
     * 清理本地方法相关的缓存
     */
    fun clean() {
        handlers.clear()
        callBacks.clear()
        messageQueue.clear()
    }

    // region - BridgeInnerInjector.BridgeInnerInjectorCallback
    override fun injectJavascript() {
        delegate.evaluateJavascript(defaultInjectJs)
    }

    override fun receiveJSMessage(message: String) {
        println("收到来自JS层的信息：$message")
        tryCatch {
            @Suppress("UNCHECKED_CAST") val map =
                Gson().fromJson(message, HashMap::class.java) as Map<*, *>
            queue(MessageModel(map))
        }
    }
    // endregion

    // region - 方法调用
    private fun queue(messageModel: MessageModel) {
        // With an empty queue the message runs at once; otherwise it is appended and later taken
        // by next in arrival order.
        if (messageQueue.isEmpty()) {
            dispatch(messageModel)
        } else {
            messageQueue.add(messageModel)
        }
    }

    /**
     * Takes the oldest queued message, if any, and dispatches it.
     */
    internal fun next() {
        // 可能有之前的被堵塞了还没执行的请求
        val first = messageQueue.firstOrNull() ?: return
        messageQueue.remove(first)
        dispatch(first)
    }

    private fun dispatch(message: MessageModel) {
        // 存在nativeResponseID，说明是响应回调，不需要走本地方法的查找
        if (message.nativeResponseID != null) {
            handleCallFromNative(message)
        } else {
            handleCallFromJS(message)
        }
    }

    /**
     * 处理Native调取JS方法的回调
     *
     * @param message 来自H5的消息
     */
    private fun handleCallFromNative(message: MessageModel) {
        // A missing or unknown ID is ignored; a callback is removed after it completes.
        val nativeResponseID = message.nativeResponseID ?: return
        val callBack = callBacks[nativeResponseID] ?: return

        callBack.onComplete(message.params)
        callBacks.remove(nativeResponseID)
    }

    /**
     * 处理JS调取Native方法
     *
     * @param message 来自H5的消息
     */
    private fun handleCallFromJS(message: MessageModel) {
        val handler = handlers[message.handlerName] ?: return
        /* 判断JS是不是block，如果是block就继续执行，如果不是就从消息队列里面
         把还没执行完成的JS消息进行释放 */
        val jsResponseID = message.jsResponseID
        // With a response ID the page awaits a reply, so the callback sends the result back
        // through responseFromNative, keeping the ID, then moves the queue on.
        if (jsResponseID != null && jsResponseID.isNotEmpty()) {
            val callBack = object : CallBack {
                override fun onComplete(result: Any?) {
                    message.params = result
                    val jsString = "javascript: WXJavaScriptBridge.responseFromNative(${Gson().toJson(message.toJson())})"
                    delegate.evaluateJavascript(jsString)
                    next()
                }
            }
            try {
                handler.onCalled(message.params, callBack)
            } catch (e: Exception) {
                println("JavaScriptBridge Exception： $e")
                // A throwing handler still answers the page, with no data, so its JS callback
                // runs.
                callBack.onComplete(null)
            }
        } else {
            // Without a response ID nothing is sent back, so the queue moves on right after the
            // handler returns.
            tryCatch {
                handler.onCalled(message.params, null)
            }
            next()
        } // end if
    }
    // endregion
}
