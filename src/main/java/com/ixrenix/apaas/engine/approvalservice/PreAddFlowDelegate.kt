/*
 * Runs the af_preaddflow action by handing the raw action JSON to registered modules until one
 * returns a result.
 */
package com.ixrenix.apaas.engine.approvalservice

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class PreAddFlowDelegate: ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // Order follows the registry map, so with several modules the one asked first is not set
        // by registration order.
        ApprovalRegisterMap.getRegisterModules().forEach {
            val result = it.execPreAddFlowAction(activity, formPage, eventContext ,actionBean.rawValue)
            if (result != null){
                return result
            }
        }

        // Error when no module handled the action.
        return ActionResult(ActionResult.Type.ERROR)
    }
}
