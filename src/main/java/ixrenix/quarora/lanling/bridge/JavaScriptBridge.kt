/*
 * Routes messages between the injected WXJavaScriptBridge script and native code. Building it
 * registers a BridgeInnerInjector, so JSON the page sends through postMessage arrives in
 * receiveJSMessage. There it becomes a MessageModel and is dispatched. Replies to native calls go
 * to callbacks that callJSHandler stored in callBacks. Calls from JavaScript go to handlers added
 * with register. Every outgoing script, whether a call, a reply or the injected script itself,
 * goes through the delegate's evaluateJavascript.
 */
package ixrenix.quarora.lanling.bridge

import com.google.gson.Gson
import com.ixrenix.apaas.widget.bridge.tryCatch
import java.util.Date

/**
 * 解析js返回的数据
 */
internal class JavaScriptBridge(
    val delegate: JavaScriptBridgeDelegate,
) : BridgeInnerInjector.BridgeInnerInjectorCallback {

    /**
     * 注册事件池 用于注册方法被JS主动调用
     */
    private val handlers: MutableMap<String, JSHandler> = mutableMapOf()

    /**
     * 回调事件池 用于在JS或Native直接交互时回调被调用
     */
    private val callBacks: MutableMap<String, CallBack> = mutableMapOf()

    /**
     * 记录原生调用JS时的index
     */
    private var index = 0

    /**
     * 消息缓存队列，用于缓存执行中的方法
     */
    private val messageQueue: MutableList<MessageModel> = mutableListOf()

    /**
     * The name must match BridgeInjector, which the injected script's _postToNative calls.
     */
    init {
        val bridgeInjectorName = "BridgeInjector"
        delegate.addJavascriptInterface(
            BridgeInnerInjector(this),
            bridgeInjectorName
        )
    }

    /**
     * 注册block，以便在JS层调用
     * @param functionName block的名字
     * @param handler block
     */
    fun register(functionName: String, handler: JSHandler) {
        handlers[functionName] = handler
    }

    /**
     * 方法回调可选，当你需要回传数据回JS时，调用该方法
     * 执行JS层注册的方法
     * @param handlerName 方法的名字
     * @param params 方法的参数
     * @param callBack JS中的回调 可选
     */
    fun callJSHandler(handlerName: String, params: Any? = null, callBack: CallBack? = null) {
        val messageModel = MessageModel()
        messageModel.handlerName = handlerName
        messageModel.params = params
        callBack?.let {
            // index grows only when a callback is given, so the first such call gets an ID like
            // native_0_ followed by the current milliseconds.
            messageModel.nativeResponseID = "native_" + index++ + "_" + Date().time
            messageModel.nativeResponseID?.let { id ->
                callBacks[id] = it
            }
        }
        // Gson turns the map into JSON text embedded as an object literal, so callFromNative
        // receives an object rather than a string.
        val json = "javascript: WXJavaScriptBridge.callFromNative(${Gson().toJson(messageModel.toJson())})"
        delegate.evaluateJavascript(json)
    }

    /**
     * 用于被删除时候清空数据
     */
    fun clean() {
        handlers.clear()
        callBacks.clear()
        messageQueue.clear()
    }

    /**
     * 执行Js语句
     */
    override fun injectJavascript() {
        delegate.evaluateJavascript(defaultInjectJs)
    }

    /**
     * 收到来自js层的信息
     */
    override fun receiveJSMessage(message: String) {
        println("收到来自JS层的信息：${message}")
        tryCatch {
            // Parsing into a raw HashMap leaves JSON numbers in params as Double values.
            val map = Gson().fromJson(message, HashMap::class.java)
            queue(MessageModel(map!!))
        }
    }

    /**
     * 处理队列数据
     */
    private fun queue(messageModel: MessageModel) {
        if (messageQueue.isEmpty()) {
            dispatch(messageModel)
            return
        }
        messageQueue.add(messageModel)
    }

    /**
     * 处理下条数据
     */
    internal fun next() {
        val message = messageQueue.firstOrNull() ?: return
        messageQueue.remove(message)
        dispatch(message)
    }

    /**
     * 处理当前事件消息
     */
    private fun dispatch(message: MessageModel) {
        // A nativeResponseID means JavaScript is answering an earlier callJSHandler, because
        // _callFromNative posts the same message back with only its data replaced.
        if (message.nativeResponseID != null) {
            handleCallFromNative(message)
            return
        }
        handleCallFromJS(message)
    }

    /**
     * 处理从原生直接调用回来的数据
     */
    private fun handleCallFromNative(message: MessageModel) {
        // Unknown IDs are ignored; the entry is removed after onComplete, so a repeated reply with
        // the same ID finds nothing.
        val back = message.nativeResponseID?.let { callBacks[it] } ?: return
        back.onComplete(message.params)
        callBacks.remove(message.nativeResponseID)
    }

    /**
     * 处理需要调用Js中的拦截事件数据
     */
    private fun handleCallFromJS(message: MessageModel) {
        val jsHandler = message.handlerName?.let { handlers[it] } ?: return

        // With no jsResponseID, no JavaScript callback is waiting, so the handler gets a null
        // complete.
        if (message.jsResponseID.isNullOrEmpty()) {
            tryCatch {
                jsHandler.onCalled(message.params, complete = null)
            }
            next()
            return
        }

        // The reply reuses the incoming message, so jsResponseID returns unchanged and
        // responseFromNative can find and delete the stored JavaScript callback.
        val callBack = object : CallBack {
            override fun onComplete(result: Any?) {
                message.params = result
                val json =
                    "javascript: WXJavaScriptBridge.responseFromNative(${Gson().toJson(message.toJson())})"
                delegate.evaluateJavascript(json)
                next()
            }
        }
        // If the handler throws, the JavaScript callback still fires, with null data.
        try {
            jsHandler.onCalled(message.params, callBack)
        } catch (e: Exception) {
            println("JavaScriptBridge Exception： $e")
            callBack.onComplete(null)
        }
    }
}
