/*
 * Follows the same wait-and-resume contract as AsyncActionResult but is tagged CONSURRENCY. It
 * adds a cancel hook: whoever starts the work registers a handler with setCancelHandler, and
 * cancel() calls it.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class ConcurrencyActionResult : ActionResult(Type.CONSURRENCY) {
    private var nextActions: Array<ActionBean>? = null
    private var continueRun: ((previous: Array<ActionBean>) -> Unit)? = null
    private var listenNotify: ((Boolean) -> Unit)? = null
    private var cancelHandler: (() -> Unit)? = null

    //等待异步执行结果
    fun waitResult(nextActions: Array<ActionBean>, continueRun: (Array<ActionBean>) -> Unit) {
        this.nextActions = nextActions
        this.continueRun = continueRun
    }

    //异步完成通知,并将异步执行的结果带入到后面的行为中
    fun nofityResult(result: Boolean) {
        listenNotify?.run { this(result) }
        val asyncActionResult = AsyncResultBean(result)
        // The outcome bean is prepended, so the following actions receive it at index 0.
        val actions = (nextActions ?: arrayOf()).toMutableList().apply {
            add(0, asyncActionResult)
        }

        continueRun?.run { this(actions.toTypedArray()) }
    }

    //设置中断处理
    fun setCancelHandler(handler: (() -> Unit)) {
        this.cancelHandler = handler
    }

    //取消异步行为的执行
    fun cancel() {
        // Does nothing when no handler has been set.
        cancelHandler?.invoke()
    }
}
