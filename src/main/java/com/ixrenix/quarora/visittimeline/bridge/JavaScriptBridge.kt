/*
 * Carries calls both ways between native code and the page's WXJavaScriptBridge script.
 * Construction exposes a BridgeInnerInjector to the page as BridgeInjector. JSON the page posts
 * becomes a MessageModel, which is dispatched either as a reply to an earlier callJSHandler or as
 * a request to a handler registered by name. Native-to-page traffic runs through
 * delegate.evaluateJavascript.
 */
package com.ixrenix.quarora.visittimeline.bridge

import com.google.gson.Gson
import com.ixrenix.apaas.widget.bridge.tryCatch
import java.util.Date

class JavaScriptBridge(val delegate: JavaScriptBridgeDelegate) : BridgeInnerInjector.BridgeInnerInjectorCallback {

    private val handlers = mutableMapOf<String, JSHandler>()
    /**
     * Pending native-side callbacks keyed by nativeResponseID; each is removed after its first
     * answer.
     */
    private val callBacks = mutableMapOf<String, CallBack>()
    private var index: Int = 0
    private val messageQueue = mutableListOf<MessageModel>()

    init {
        val injector = BridgeInnerInjector(this)
        delegate.addJavascriptInterface(injector, "BridgeInjector")
    }

    fun register(functionName: String, handler: JSHandler) {
        handlers[functionName] = handler
    }

    fun callJSHandler(
        handlerName: String, params: Any? = null, callBack: CallBack? = null
    ) {
        val model = MessageModel()
        model.handlerName = handlerName
        model.params = params
        if (callBack != null) {
            // Counter plus milliseconds: the first call yields "native_0_<millis>" and leaves
            // index at 1.
            model.nativeResponseID = "native_${index++}_${Date().time}"
            model.nativeResponseID?.let {
                callBacks[it] = callBack
            }
        }
        // The model is embedded as a JSON object literal rather than a string, so callFromNative
        // uses it without JSON.parse.
        val script =
            "javascript: WXJavaScriptBridge.callFromNative(${Gson().toJson(model.toJson())})"
        delegate.evaluateJavascript(script)
    }

    /**
     * Callbacks still pending are dropped; a later page reply carrying their ID is ignored by
     * handleCallFromNative.
     */
    fun clean() {
        handlers.clear()
        callBacks.clear()
        messageQueue.clear()
    }

    /** ***************** implementation of BridgeInnerInjectorCallback ******************* */
    override fun injectJavascript() {
        // The script exits early when WXJavaScriptBridge already exists, so repeated injection
        // keeps the existing bridge and its handlers.
        delegate.evaluateJavascript(defaultInjectJs)
    }

    override fun receiveJSMessage(message: String) {
        println("收到来自JS层的信息：$message")
        tryCatch {
            val map = Gson().fromJson(message, HashMap::class.java).run {
                this as Map<*, *>
            }
            val messageModel = MessageModel(map)
            queue(messageModel)
        }
    }

    private fun queue(messageModel: MessageModel) {
        if (messageQueue.isEmpty()) {
            dispatch(messageModel)
            return
        }
        messageQueue.add(messageModel)
    }

    internal fun next() {
        val message = messageQueue.firstOrNull() ?: return
        messageQueue.remove(message)
        dispatch(message)
    }

    private fun dispatch(message: MessageModel) {
        // The page's callFromNative posts a message back with nativeResponseID only after its JS
        // handler answers, so that key marks a reply rather than a request.
        message.nativeResponseID?.let {
            handleCallFromNative(message)
        } ?: kotlin.run {
            handleCallFromJS(message)
        }
    }


    /***
     * 处理Native的CallBack
     */
    private fun handleCallFromNative(message: MessageModel) {
        val callBack = callBacks[message.nativeResponseID] ?: return
        callBack.onComplete(message.params)
        callBacks.remove(message.nativeResponseID)
    }

    /***
     * 处理JS的请求
     */
    private fun handleCallFromJS(message: MessageModel) {
        val handlerName = message.handlerName ?: return
        val handler = handlers[handlerName] ?: return
        // 无需回调
        if (message.jsResponseID.isNullOrEmpty()) {
            tryCatch { handler.onCalled(message.params, null) }
            next()
            return
        }
        // 需要回调
        tryCatch {
            handler.onCalled(message.params, object : CallBack {
                override fun onComplete(result: Any?) {
                    // The message keeps its jsResponseID, which responseFromNative uses to find
                    // and then delete the page's callback.
                    message.params = result
                    val script =
                        "javascript: WXJavaScriptBridge.responseFromNative(${Gson().toJson(message.toJson())})"
                    delegate.evaluateJavascript(script)
                    next()
                }
            })
        }
    }
}
