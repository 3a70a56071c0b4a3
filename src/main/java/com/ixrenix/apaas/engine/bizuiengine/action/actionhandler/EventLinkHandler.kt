/*
 * Forwards an event to another handler on the same page. It looks up a handler whose code equals
 * the bean's handler, records the match on the span, and runs the page's event with a new context
 * that carries only that handler ID. It returns YES whether or not a handler was found.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.EventLinkBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/**
 *  @description ： 事件跳转处理器
 */
class EventLinkHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as EventLinkBean

        // target is null when the page has no handlers or none of them matches, and in that case
        // no event is run.
        val target = formPage.pageBean.handlers?.firstOrNull {
            it.code == actionBean.handler
        }?.code

        recordEventLink(formPage, actionBean, target)

        if (target != null) {
            val ec = EventContext()
            ec.handlerID = target
            formPage.executeEvent(ec, null)
        }

        return ActionResult(ActionResult.Type.YES)
    }


    private fun recordEventLink(formPage: FormPage2, actionBean: EventLinkBean, handler: String?) {
        try {
            // An empty string is recorded when no handler matched.
            spanProbe?.setAttribute("handler", handler ?: "")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
