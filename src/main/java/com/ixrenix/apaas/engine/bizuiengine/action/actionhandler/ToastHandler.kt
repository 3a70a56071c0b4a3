/*
 * Shows a toast for a toast action. When the message or title looks like a logic expression, it is
 * resolved against the page's code page. ToastConfig.normalize then combines message and title
 * with style, duration and position, and QuaroraToast displays the result.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ToastBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.widget.toast.ToastConfig
import com.ixrenix.apaas.widget.toast.QuaroraToast

class ToastHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // A bean of another type is not cast; it is ignored and the action is still reported as
        // YES.
        if (actionBean !is ToastBean) return ActionResult(ActionResult.Type.YES)

        val resolvedMessage = resolveExpression(formPage, actionBean.message)
        val resolvedTitle = resolveExpression(formPage, actionBean.title)

        // A null config means nothing is shown, yet the action still succeeds.
        val config = ToastConfig.normalize(
            message = resolvedMessage,
            title = resolvedTitle,
            style = actionBean.noticeStyle,
            duration = actionBean.duration,
            position = actionBean.position
        ) ?: return ActionResult(ActionResult.Type.YES)

        QuaroraToast.show(activity, config)
        return ActionResult(ActionResult.Type.YES)
    }

    private fun resolveExpression(formPage: FormPage2, raw: String): String {
        // Plain text is returned unchanged. For an expression, a null parse result trips the !!
        // and, like any other parse exception, falls back to the raw text.
        if (!LogicExpressionParser.isLogicExpression(raw)) return raw
        return try {
            LogicExpressionParser.parser2(formPage.uiFlyCodePage, raw)!!
        } catch (e: Exception) {
            raw
        }
    }
}
