/*
 * Holds the rest of an action chain until an asynchronous action finishes. The runner first passes
 * the remaining actions and a continuation to waitResult, and the async work later calls
 * nofityResult. That call tells the optional listener, then resumes the chain with the outcome.
 */
package com.ixrenix.apaas.engine.bizuiengine.action

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

//异步操作Action结果
class AsyncActionResult : ActionResult(Type.ASYNC) {

    private var nextActions: Array<ActionBean>? = null
    private var continueRun: ((previous: Array<ActionBean>) -> Unit)? = null
    private var listenNotify: ((Boolean) -> Unit)? = null

    //等待异步执行结果
    fun waitResult(nextActions: Array<ActionBean>, continueRun: (Array<ActionBean>) -> Unit) {
        this.nextActions = nextActions
        this.continueRun = continueRun
    }

    //异步完成通知,并将异步执行的结果带入到后面的行为中
    fun nofityResult(result: Boolean) {
        listenNotify?.run { this(result) }
        val asyncActionResult = AsyncResultBean(result)
        // With nextActions [A, B] and result true, the continuation gets [AsyncResultBean(true),
        // A, B]; if waitResult was never called, only the listener runs.
        val actions = (nextActions ?: arrayOf()).toMutableList().apply {
            add(0, asyncActionResult)
        }

        continueRun?.run { this(actions.toTypedArray()) }
    }

    //监听异步结果
    fun setListenNofity(result: (Boolean) -> Unit) {
        this.listenNotify = result
    }
}
