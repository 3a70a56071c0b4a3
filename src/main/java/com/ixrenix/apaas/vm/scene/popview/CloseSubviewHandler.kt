/*
 * Action handler that closes each pop-up sub view of the current form page and then reports
 * success.
 */
package com.ixrenix.apaas.vm.scene.popview

import android.app.Activity
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 * 描述关闭子窗口动作
 *
 */

class CloseSubviewHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // With no sub view models there is nothing to close. Null entries are skipped, and each
        // remaining model is treated as a pop view whose listener dismisses its dialog.
        formPage.uiSet.subViewModels?.let {
            it.forEach { formViewModel: FormViewModel? ->
                val subView = formViewModel as FormPopViewViewModel?
                subView?.execClosePopView()
            }
        }
        // Returns YES however many views were closed.
        return ActionResult(ActionResult.Type.YES)
    }
}
