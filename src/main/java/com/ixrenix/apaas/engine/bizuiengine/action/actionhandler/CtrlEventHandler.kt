/*
 * Fires a named event on another control. It looks up that control's FormViewModel by control code
 * and calls execEvent with the action's trigger.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CtrlEventBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 *  @Description 触发指定控件事件
 */
class CtrlEventHandler :ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        val ctrlEventBean = actionBean  as CtrlEventBean
        // If no FormViewModel exists for the code, the action quietly succeeds without firing
        // anything.
        val formModelClass = formPage.dataVMSet.unsafeStore.firstViewVM(ctrlEventBean.ctrlCode) as? FormViewModel
            ?: return ActionResult(ActionResult.Type.YES)
        //执行指定的控件事件
        if (ctrlEventBean.trigger.length > 0) {
            // An empty trigger skips the call; the result is YES either way.
            formModelClass.execEvent(ctrlEventBean.trigger)
        }
        return ActionResult(ActionResult.Type.YES)
    }
}
