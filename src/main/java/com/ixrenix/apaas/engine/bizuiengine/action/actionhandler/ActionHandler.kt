/*
 * Base class for action handlers: runAction records a trace span for the action and skips real
 * work when the host activity is gone or the bean's condition is false. Otherwise it calls the
 * subclass's exceHandler and sends any exception to showFailHint. Every path goes through
 * actionCompletion, which closes the span at once or, for an async result, when that result later
 * reports yes or no. runAction stores the bean and event context in fields, and recordActionIn
 * stores the span probe. checkCondition, showFailHint and recordException therefore act on the
 * values left by the latest run on this instance.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.KickOutExecutor
import com.ixrenix.apaas.engine.bizuiengine.action.kickout.KickOutPolicy
import com.ixrenix.apaas.engine.bizuiengine.action.showInfo
import com.ixrenix.apaas.engine.bizuiengine.category.PageProbeManager
import com.ixrenix.apaas.engine.bizuiengine.exception.ActionHandlerException
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.flyuicode.EngineUIFlyCodeOperation2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.engine.uiflycode.UIFlyCodeBusinessException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.servicese.flyeye.probe.StatusCode
import com.ixrenix.apaas.widget.showToast

abstract class ActionHandler {

    /**
     * Stays null when probing is disabled, the event has no parent span, or span creation threw;
     * every use goes through ?., so null just means nothing is recorded.
     */
    private var _spanProbe: SpanProbe? = null

    private var actionBean: ActionBean? = null
    private var eventContext: EventContext? = null

    fun checkCondition(
        formPage: EngineUIFlyCodeOperation2,
        condition: String
    ): Boolean {

        // An empty condition, or text that is not a logic expression, counts as passed; for
        // example "" returns true without evaluation.
        if (condition.isNotEmpty() && LogicExpressionParser.isLogicExpression(
                condition
            )
        ) {
            val result = LogicExpressionParser.executeConditionExpression2(formPage, condition)

            _spanProbe?.apply {
                setAttribute("checkCondition", result)
            }

            return result
        }

        return true
    }

    open fun runAction(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // These must be set before exceHandler runs, because showFailHint reads the eventContext
        // field to choose its error path.
        this.eventContext = eventContext
        this.actionBean = actionBean
        recordActionIn(formPage, eventContext, actionBean)
        val activity = formPage.pageCallback.getActivity()
        // A missing, finishing or destroyed activity yields DISMISS without calling exceHandler;
        // recordActionOut then marks the span with ERROR status.
        return if (activity == null || activity.isDestroyed || activity.isFinishing) {
            actionCompletion(formPage, ActionResult(ActionResult.Type.DISMISS))
        } else if (!checkCondition(
                formPage.uiFlyCodePage,
                actionBean.condition
            )
        ) {
            // A false condition yields YES, so the skipped action counts as passed and its span
            // ends with OK.
            actionCompletion(formPage, ActionResult(ActionResult.Type.YES))
        } else try {
            actionCompletion(formPage, exceHandler(activity, formPage, eventContext, actionBean))
        } catch (e: Exception) {
            // Exceptions from exceHandler are not rethrown: the user sees the failure hint and the
            // caller gets an ERROR result.
            showFailHint(activity, formPage, actionBean, e)
            actionCompletion(formPage, ActionResult(ActionResult.Type.ERROR))
        }
    }

    /**
     * 执行具体动作
     */
    @Throws(Exception::class)
    abstract fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult

    private fun actionCompletion(formPage: FormPage2, actionResult: ActionResult): ActionResult {
        // The result must be both typed ASYNC and an AsyncActionResult to delay recording. An
        // ASYNC type on a plain ActionResult is recorded at once and ends with ERROR status.
        if (actionResult.type == ActionResult.Type.ASYNC && (actionResult is AsyncActionResult)) {
            // The span stays open until the async result notifies: true becomes YES and false
            // becomes ERROR. The caller still gets the original async object back.
            actionResult.setListenNofity { isYes ->
                recordActionOut(
                    if (isYes) {
                        ActionResult(ActionResult.Type.YES)
                    } else {
                        ActionResult(ActionResult.Type.ERROR)
                    }
                )
            }
        } else {
            recordActionOut(actionResult)
        }
        return actionResult
    }

    fun showSuccessHintIfNeed(activity: Activity, actionBean: ActionBean) {
        if (actionBean.successHint.isNotEmpty()) {
            activity.showToast(actionBean.successHint)
        }
    }

    fun showFailHint(activity: Activity, formPage: FormPage2, actionBean: ActionBean, exp: Exception) {

        // 优先处理token失效
        if (exp is BizHttpBusinessException && exp.errorType == "401" && KickOutPolicy.shouldKickOut(actionBean)){
            KickOutExecutor.execute(activity, exp.errorCode)
            return
        }

        // After runAction this field is never null, so this branch handles every failure that
        // runAction catches. The generic hint below applies only when showFailHint is called on an
        // instance that has not run yet.
        if (eventContext != null){
            recordException(formPage, exp)
            showInfo(activity, formPage, eventContext!!, actionBean, exp)
            return
        }

        // Hint priority: failHint, then desc plus "执行失败" (desc "保存" gives "保存执行失败"), then the
        // fixed generic text.
        var hintMessage = if (actionBean.failHint.isNotEmpty()){
            actionBean.failHint
        }else if (actionBean.desc.isNotEmpty()){
            actionBean.desc + "执行失败"
        }else {
            "事件行为执行失败"
        }

        // Only an active throw from fly code, or an HTTP error of type "600", replaces the hint
        // with the exception's own message. A null message keeps the earlier hint.
        if (exp is UIFlyCodeBusinessException){
            if (exp.isActiveThrow){
                hintMessage = exp.activeMessage?: hintMessage
            }
        }else if (exp is BizHttpBusinessException){
            if (exp.errorType == "600"){
                hintMessage = exp.message?: hintMessage
            }
        }

        // 异常上报附加页面分组信息及动作编码、名称
        val groupInfo = formPage.pageProbeManager.groupInfo
        // With no group info the attributes are empty. Otherwise the page group entries are copied
        // and actioncode/actionname are added, overwriting any keys of the same name.
        val attribute = groupInfo?.toMap() ?.toMutableMap()?.apply {
            putAll(mutableMapOf("actioncode" to actionBean.code, "actionname" to actionBean.desc))
        }?: emptyMap()

        // 错误包装，统一异常为 ActionHandlerException
        val handlerException = ActionHandlerException(
            message = exp.message?: hintMessage,
            cause = exp,
            contextInfo = attribute
        )
        // 记录异常
        recordException(formPage, handlerException)
        // 显示提示框
        activity.showExceptionAlert(handlerException, hintMessage)
    }

    /**
     * 获取埋点探针
     */
    val spanProbe: SpanProbe? get() {
        return _spanProbe
    }

    // 记录Action 执行
    fun recordActionIn(formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean){
        try {
            // Returning early leaves _spanProbe unchanged, so no new span is created for this run.
            if (!PageProbeManager.isEnable()) return
            val parentSpanProbe = eventContext.getSpanProbe<SpanProbe?>() ?: return
            // The !! on handlerId and code throws when either is null; the catch below swallows
            // it, so the action still runs without a new span.
            _spanProbe = formPage.pageProbeManager.makeActionSpanProbe(parentSpanProbe.traceId, parentSpanProbe.spanId, eventContext.handlerId!!, actionBean.code!!, actionBean.desc, actionBean.type)
            _spanProbe?.setAttribute("protocol", actionBean.rawValue)
        }catch (e: Exception){
            e.printStackTrace()
        }

    }

    fun recordActionOut(actionResult: ActionResult){
        try {
            _spanProbe?.apply {
                // Stores the result type's name, such as "YES" or "DISMISS", on the span.
                setAttribute("actionresult", actionResult.type.name)
                // Only YES maps to OK; ERROR, DISMISS and every other type end the span with ERROR
                // status.
                when(actionResult.type){
                    ActionResult.Type.ERROR->{
                        setStatus(StatusCode.ERROR)
                    }
                    ActionResult.Type.YES->{
                        setStatus(StatusCode.OK)
                    }
                    else->{
                        setStatus(StatusCode.ERROR)
                    }
                }
                end()
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private fun recordException(formPage: FormPage2, exp: Exception){
        try {
            _spanProbe?.apply {
                // printStackTraceAndLog runs with the probe as receiver, so exceptions are logged
                // only when a span exists.
                printStackTraceAndLog(exp)
            }
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
}
