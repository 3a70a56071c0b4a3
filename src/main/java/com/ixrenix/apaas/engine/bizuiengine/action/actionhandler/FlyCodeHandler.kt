/*
 * Runs a script action by handing its code, script and parameters to the fly-code executor. The
 * parameters are the memory-held values taken from the event context, and they are also recorded
 * on the tracing span. The shared local `state` tells the callback whether the executor has
 * already returned. If the callback fires before `execUIFlyCode` returns, a plain YES or ERROR
 * result goes back to the caller. Otherwise an `AsyncActionResult` is returned first and notified
 * once the callback arrives.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.FlyCodeBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperationProxy
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBizOperation
import com.ixrenix.apaas.utils.CompletionCallback

class FlyCodeHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as FlyCodeBean
        val paramMap = HashMap<String, Any>()
        eventContext.params2?.forEach { dataVM ->
            if (dataVM is MemoryVM) {
                // Only `MemoryVM` entries are passed on, and a null value is stored as an empty
                // string because the map cannot hold nulls; when two entries share a name, the
                // later one overwrites the earlier.
                paramMap[dataVM.name] = dataVM.fetchValue() ?: ""
            }
        }
        recordProbe(formPage, actionBean, paramMap)
        // 0: not finished yet, 1: finished synchronously, 2: switched to asynchronous result
        var state = 0
        // This ERROR placeholder is replaced on each path, either by the callback while state is 0
        // or by the async switch below.
        var actionResult: ActionResult = ActionResult(ActionResult.Type.ERROR)
        val script = actionBean.script
        val code = actionBean.code
        val uiFlyCodeOperation = EngineUIFlyCodeOperationProxy(formPage.uiFlyCodePage, spanProbe?.nextSpan())
        UIFlyCodeBizOperation.execUIFlyCode(
            uiFlyCodeOperation,
            code,
            script,
            paramMap,
            object : CompletionCallback<Any?> {
                override fun successHandler(result: Any?) {
                    // The proxy's span is ended before the outcome is reported, on both the
                    // success and the failure path.
                    uiFlyCodeOperation.end()
                    if (state == 0) {
                        state = 1
                        actionResult = ActionResult(ActionResult.Type.YES)
                    } else if (state == 2) {
                        (actionResult as AsyncActionResult).nofityResult(true)
                    }
                }

                override fun failHandler(e: Exception) {
                    uiFlyCodeOperation.end()
                    showFailHint(activity, formPage, actionBean, e)
                    if (state == 0) {
                        state = 1
                        actionResult = ActionResult(ActionResult.Type.ERROR)
                    } else if (state == 2) {
                        (actionResult as AsyncActionResult).nofityResult(false)
                    }
                }
            }
        )

        // Reaching here with state still 0 means the callback has not run yet, so the caller gets
        // an async result; state 2 then tells the callback that `actionResult` is an
        // `AsyncActionResult` to notify.
        if (state == 0) {
            state = 2
            actionResult = AsyncActionResult()
        }
        return actionResult
    }

    /**
     * Exceptions from the span are printed and swallowed, so a tracing failure cannot stop the
     * script from running.
     */
    private fun recordProbe(formPage: FormPage2, actionBean: ActionBean, params: Map<String, Any>) {
        try {
            spanProbe?.apply {
                setAttribute("params", params)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
