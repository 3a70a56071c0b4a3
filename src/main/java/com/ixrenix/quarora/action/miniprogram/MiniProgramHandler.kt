/*
 * Runs the mini-program launch action: it casts the incoming bean to MiniProgramBean, records its
 * userName and path as a trace event, and asks WXShareManagerUtil to open the mini program. It
 * returns a YES result whenever no exception is thrown.
 */
package com.ixrenix.quarora.action.miniprogram

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.vm.WXShareManagerUtil

class MiniProgramHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // A bean of any other type throws ClassCastException here.
        val bean = actionBean as MiniProgramBean
        val userName = bean.userName
        val path = bean.path
        val miniprogramType = bean.miniprogramType

        // This is recorded before the blank check, so launches that are skipped still appear in
        // the trace.
        recordMiniProgram(userName, path)

        if (userName.isNotBlank()) {
            WXShareManagerUtil.getInstance().linkMiniProgram(userName, path, miniprogramType)
        }

        return ActionResult(ActionResult.Type.YES)
    }

    private fun recordMiniProgram(userName: String, path: String) {
        // When spanProbe is null, nothing is recorded.
        spanProbe?.let { spanProbe ->
            spanProbe.addEvent("miniprogram", mutableMapOf("userName" to userName, "path" to path))
        }
    }
}
