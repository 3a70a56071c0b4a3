/*
 * Handles script calls that need an immediate string reply. The injector passes the raw JSON to
 * receiveJSMessageSync, which parses it into a MessageModel and returns the registered handler's
 * result straight to the caller. There is no queue and no callback state, and this path has no
 * exception catch.
 */
package com.ixrenix.smart.engine.web.bridge

import com.google.gson.Gson

class DomainJavaScriptSyncBridge constructor(val delegate: DomainJavaScriptSyncBridgeDelegate) :
    SyncBridgeInnerInjector.SyncBridgeInnerInjectorCallback {

    /** 保存注册的 Native 方法，供 JS 主动调用 */
    private val handlersSync = mutableMapOf<String, SyncHandler>()

    init {
        //添加js交互的Interface
        delegate.addJavascriptInterface(SyncBridgeInnerInjector(this@DomainJavaScriptSyncBridge), "SyncBridgeInjector")
    }

    /**
     * 注册 JS 侧同步调用的方法
     */
    fun registerSync(functionName: String, handler: SyncHandler) {
        handlersSync[functionName] = handler
    }

    /**
     * 接收来自 JS 层的消息
     */
    override fun receiveJSMessageSync(message: String?): String {
        val result = "收到来自JS层的同步信息：$message"
        println(result)

        // A null or malformed message makes this parse or cast throw, and the exception leaves
        // this method.
        val json = Gson().fromJson(message, HashMap::class.java) as Map<*, *>
        val modelo = MessageModel(json)

        return palyQueue(modelo)
    }

    /**
     * 同步处理消息
     */
    private fun palyQueue(messageModel: MessageModel): String {
        //执行 JS 调用
       return this.handleCallFromJSSync(messageModel)
    }

    private fun handleCallFromJSSync(message: MessageModel): String {
        // An unknown handler name returns an empty string rather than failing.
        val handler = this.handlersSync[message.handlerName] ?: return ""
        return handler.onCalledSync(message.params)
    }
}
