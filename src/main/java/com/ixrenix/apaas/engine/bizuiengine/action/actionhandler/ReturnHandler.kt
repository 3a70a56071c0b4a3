/*
 * Closes pages for a return action by choosing one of three finish calls on the form page from the
 * ReturnBean's fields. The pageCode takes priority over the pageCount.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.text.TextUtils
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReturnBean
import com.ixrenix.apaas.engine.bizuiengine.category.finish
import com.ixrenix.apaas.engine.bizuiengine.category.finishCount
import com.ixrenix.apaas.engine.bizuiengine.category.finishToPageCode
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class ReturnHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as ReturnBean
        // TextUtils.isEmpty treats null and "" alike, so a missing pageCode falls through to the
        // count check. With neither field set, only the current page is finished.
        if (TextUtils.isEmpty(actionBean.pageCode)) {
            if (TextUtils.isEmpty(actionBean.pageCount)) {
                formPage.finish()
            } else {
                // The count is parsed as a decimal Int, so "2" calls finishCount(2), while a
                // non-numeric value throws NumberFormatException out of the handler.
                formPage.finishCount(actionBean.pageCount!!.toInt())
            }
        } else {
            formPage.finishToPageCode(actionBean.pageCode)
        }
        return ActionResult(ActionResult.Type.YES)
    }
}
