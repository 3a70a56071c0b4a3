/*
 * Connects registered native handlers and page JavaScript through a delegate. Construction adds an
 * inner injector under the name BridgeInjector, which the script calls. injectJavascript evaluates
 * the bridge script. Incoming JSON is parsed into MessageModel and dispatched either to a stored
 * native callback or to a registered handler. Outgoing calls serialize a MessageModel and evaluate
 * a WXJavaScriptBridge function with it.
 */
package com.ixrenix.apaas.widget.bridge

import com.google.gson.Gson
import java.util.Date
import java.util.HashMap

class JavaScriptBridge(val delegate: JavaScriptBridgeDelegate): BridgeInnerInjector.BridgeInnerInjectorCallback {

    /**
     * Combined with the current time to make nativeResponseID values distinct.
     */
    private var index = 0
    private val handlers: MutableMap<String, JSHandler> = mutableMapOf()
    private val callBacks: MutableMap<String, CallBack> = mutableMapOf()
    private val messageQueue: MutableList<MessageModel> = mutableListOf()

    init {
        // 注入配置
        delegate.addJavascriptInterface(BridgeInnerInjector(this), "BridgeInjector")
    }

    // 服务注册
    fun register(functionName: String, handler: JSHandler) {
        handlers[functionName] = handler
    }

    // 调用JS方法，回调方法是可选的
    fun callJSHandler(handlerName: String, params: Any? = null, callBack: CallBack? = null) {
        val model = MessageModel()
        model.handlerName = handlerName
        model.params  = params
        if (callBack !== null) {
            // The first such call yields native_0_ followed by epoch milliseconds, and index
            // becomes 1.
            model.nativeResponseID = "native_${index++}_${Date().time}"
            callBacks[model.nativeResponseID!!] = callBack
        }

        // 调用JS方法
        val script = "javascript: WXJavaScriptBridge.callFromNative(${Gson().toJson(model.toJson())})"
        delegate.evaluateJavascript(script)

    }

    // 清空注册数型
    fun clean() {
        handlers.clear()
        callBacks.clear()
        messageQueue.clear()
    }

    // WXJavaScriptBridge 代理
    override fun injectJavascript() {
        delegate.evaluateJavascript(defaultInjectJs)
    }

    // WXJavaScriptBridge 代理
    override fun receiveJSMessage(message: String) {
        println("收到来自JS层的信息：$message")
        tryCatch {
            // Parsing into a raw HashMap makes Gson turn numbers in data into Double and nested
            // objects into maps.
            val dic = Gson().fromJson(message, HashMap::class.java)
            queue(MessageModel(dic))
        }
    }

    // 消息队列
    private fun queue(messageModel: MessageModel) {
        // 队列为空，直接执行任务
        if (messageQueue.isEmpty()) {
            dispatch(messageModel)
        } else {
            messageQueue.add(messageModel)
        }

    }

    // 消息分发
    private fun next() {
        val message = messageQueue.firstOrNull()?: return
        messageQueue.remove(message)
        dispatch(message)
    }
    private fun dispatch(message: MessageModel) {
        // A nativeResponseID means JS is answering an earlier callJSHandler, not making a new
        // call.
        if (message.nativeResponseID != null) {
            handleCallFromNative(message)
        } else {
            handleCallFromJS(message)
        }

    }

    // 响应native回调
    private fun handleCallFromNative(message: MessageModel) {
        val id = message.nativeResponseID ?: return
        // Unknown or already used ids are ignored; removal after one use means a repeated answer
        // does nothing.
        val callBack = callBacks[id] ?: return
        callBack.onComplete(message.params)
        callBacks.remove(id)
    }

    // 响应JS调用
    private fun handleCallFromJS(message: MessageModel) {
        // A message naming no registered handler is dropped without a reply, so its JS callback
        // stays in nativeResponsesMap.
        val handler = message.handlerName?.let { handlers[it] } ?: return
        // 存在回调
        if (message.jsResponseID !== null && message.jsResponseID!!.isNotEmpty()) {

            // Each onComplete call evaluates responseFromNative with the original jsResponseID and
            // the new result as data.
            val callBack = object : CallBack {
                override fun onComplete(result: Any?) {
                    // 回调给JS数据
                    message.params = result
                    val script = "javascript: WXJavaScriptBridge.responseFromNative(${Gson().toJson(message.toJson())})"
                    delegate.evaluateJavascript(script)
                    next()
                }
            }
            try {
                handler.onCalled(message.params, callBack)
            } catch (e: Exception) {
                println("JavaScriptBridge Exception： $e")
                // A throwing handler still answers JS, with no data, so the page callback is not
                // left waiting.
                callBack.onComplete(null)
            }
        } else {
            tryCatch {
                handler.onCalled(message.params, null)
            }
            next()
        }

    }

}
