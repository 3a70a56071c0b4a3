/*
 * Base result an action returns; its Type tells the event's action chain whether to stop, wait,
 * run concurrently or go on.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

open class ActionResult(
    val type: Type
) {
    //Action返回结果类型
    enum class Type {
        DISMISS,    //终止事件行为链的执行
        ASYNC,    //异步行为继续后面的行为链的执行，需要开发者自行提供结束异步行为执行的通知
        CONSURRENCY,    //并发异步行为，继续后面的行为链的执行
        YES,        //正常执行
        ERROR;      //执行出错
    }
}
