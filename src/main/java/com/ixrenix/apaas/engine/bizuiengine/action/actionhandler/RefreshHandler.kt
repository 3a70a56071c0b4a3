/*
 * Handles a refresh action only by checking that the bean is a RefreshBean and then reporting a
 * YES result. The cast throws ClassCastException for any other bean type, and the handler touches
 * neither the page nor the activity.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.RefreshBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class RefreshHandler: ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as RefreshBean
        return ActionResult(ActionResult.Type.YES)
    }
}
