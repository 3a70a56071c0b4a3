/*
 * Runs the af_handleflow action by offering the raw action JSON to each registered module in turn
 * and returning the first non-null result.
 */
package com.ixrenix.apaas.engine.approvalservice

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class HandlerFlowDelegate: ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The incoming bean must be an AppHandlerFlowBean, or this cast throws.
        val actionBean: AppHandlerFlowBean = actionBean as AppHandlerFlowBean
        ApprovalRegisterMap.getRegisterModules().forEach {
            val result = it.execHandlerFlowAction(activity, formPage, eventContext ,actionBean.rawValue)
            if (result != null){
                return result
            }
        }
        // Reached when no module is registered or every module returns null.
        return ActionResult(ActionResult.Type.ERROR)
    }
}
