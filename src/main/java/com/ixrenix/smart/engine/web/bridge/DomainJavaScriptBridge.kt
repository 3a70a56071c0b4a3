/*
 * Runs the asynchronous two-way message bridge between native handlers and the injected
 * WXJavaScriptBridge script. Script messages enter through receiveJSMessage as JSON and are turned
 * into MessageModel objects. Dispatch then routes each one either to a stored native callback,
 * when it carries a nativeResponseID, or to a registered handler. Native calls to the script go
 * out through callJSHandler, and any CallBack passed with them is kept until the script answers
 * with the same ID.
 */
package com.ixrenix.smart.engine.web.bridge

import com.google.gson.Gson
import java.util.Date

class DomainJavaScriptBridge constructor(val delegate: DomainJavaScriptBridgeDelegate) :
    BridgeInnerInjector.BridgeInnerInjectorCallback {

    /**
     * Feeds native response IDs; with the millisecond time added, two calls in the same
     * millisecond still differ, e.g. native_0_T and native_1_T.
     */
    private var index = 0

    /** 保存注册的 Native 方法，供 JS 主动调用 */
    private val handlers = mutableMapOf<String, JSHandler>()

    /** 暂存 Native 回调 JS 的回调，处理异步请求 */
    private val callBacks = mutableMapOf<String, CallBack>()

    /** 消息队列 */
    private val messageQueue = ArrayList<MessageModel>()

    /**
     * The name BridgeInjector must match the global the injected script calls in _postToNative, or
     * messages from the page never arrive.
     */
    init {
        //添加js交互的Interface
        delegate.addJavascriptInterface(BridgeInnerInjector(this@DomainJavaScriptBridge), "BridgeInjector")
    }

    /**
     * 注册 JS 侧调用的方法，JS 通过 callNative 调用
     */
    fun register(functionName: String, handler: JSHandler) {
        handlers[functionName] = handler
    }

    /**
     * 调用 JS 侧方法，对应 JS 的 registerJSHandler 方法
     * @param params 方法参数，Any? 对应 json
     */
    fun callJSHandler(handlerName: String, params: Any? = null, callBack: CallBack? = null) {
        val message = MessageModel().apply {
            this.handlerName = handlerName
            this.params = params
        }
        if (callBack != null) {
            //说明需要回调，那么就记录一下
            message.nativeResponseID = "native_${index++}_${Date().time}"
            message.nativeResponseID?.let {
                this.callBacks[it] = callBack
            }
        }
        //发送消息给js
        val jsCommand =
            "javascript: WXJavaScriptBridge.callFromNative(${Gson().toJson(message.toJson())})"
        delegate.evaluateJavascript(jsCommand)
    }

    fun clean() {
        handlers.clear()
        callBacks.clear()
        messageQueue.clear()
    }

    override fun injectJavascript() {
        delegate.evaluateJavascript(defaultInjectJs)
    }

    /**
     * 接收来自 JS 层的消息
     */
    override fun receiveJSMessage(message: String) {
        println("收到来自JS层的信息：$message")
        this.tryCatch {
            // A malformed message throws inside tryCatch and is only logged, so it is dropped
            // without a reply.
            val json = Gson().fromJson(message, HashMap::class.java) as Map<*, *>
            this.queue(MessageModel(json))
        }
    }

    /**
     * 加入消息队列
     */
    private fun queue(messageModel: MessageModel) {
        //队列为空，可以直接进行执行，否则为异步执行
        if (this.messageQueue.isEmpty()) {
            // When the queue is empty the message is handled at once; otherwise it waits for
            // next().
            this.dispatch(messageModel)
            return
        }
        this.messageQueue.add(messageModel)
    }

    /**
     * 执行队列中下一个消息
     */
    internal fun next() {
        this.messageQueue.firstOrNull()?.let {
            this.messageQueue.remove(it)
            this.dispatch(it)
        }
    }

    private fun dispatch(message: MessageModel) {
        val nativeResponseID = message.nativeResponseID
        if (nativeResponseID != null) {
            //回传消息
            this.handleCallFromNative(message)
            return
        }
        //执行 JS 调用
        this.handleCallFromJS(message)
    }

    private fun handleCallFromNative(message: MessageModel) {
        // An unknown or already-used ID is ignored, so each callback fires once and is then
        // removed.
        val callBack = this.callBacks[message.nativeResponseID] ?: return
        callBack.onComplete(message.params)
        this.callBacks.remove(message.nativeResponseID)
    }

    private fun handleCallFromJS(message: MessageModel) {
        val handler = this.handlers[message.handlerName] ?: return
        // With no jsResponseID the handler gets no responder, so the queue moves on right after
        // the call.
        if (message.jsResponseID.isNullOrEmpty()) {
            this.tryCatch {
                handler.onCalled(message.params, null)
            }
            this.next()
            return
        }
        // Sends the result back under the same jsResponseID and then runs next(). A handler that
        // never calls onComplete therefore holds back the rest of the queue.
        val responseCallBack = object : CallBack {
            override fun onComplete(result: Any?) {
                message.params = result
                //Java 调用 JS 的回调
                val jsCommand =
                    "javascript: WXJavaScriptBridge.responseFromNative(${Gson().toJson(message.toJson())})"
                delegate.evaluateJavascript(jsCommand)
                //完成本次请求之后，继续执行下一个请求
                next()
            }
        }
        try {
            handler.onCalled(message.params, responseCallBack)
        } catch (e: Exception) {
            println("JavaScriptBridge Exception： $e")
            // A handler that throws still answers with null data, so the JS callback gets data
            // left out instead of never firing.
            responseCallBack.onComplete(null)
        }
    }

    fun tryCatch(block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            println("JavaScriptBridge Exception： $e")
        }
    }

}
