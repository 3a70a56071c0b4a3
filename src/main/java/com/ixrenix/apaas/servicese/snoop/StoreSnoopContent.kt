/*
 * Storage contract: saveToLocal persists one SnoopContent, and sendToService uploads keyed texts,
 * reporting through the callback.
 */
package com.ixrenix.apaas.servicese.snoop

interface StoreSnoopContent {
    /**
     *  保存日志到本地,需要实现这个方法完成日志本地持久化和逻辑
     */
    fun saveToLocal(snoopContent: SnoopContent)

    /**
     *  发送本地日志到服务端,发送完成调用这个completionHandler
     */
    fun sendToService(content: Map<String, String>, completionHandler: (Array<String>?)->Unit)
}
