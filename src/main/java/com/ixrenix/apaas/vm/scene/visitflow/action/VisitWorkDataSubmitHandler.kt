/*
 * Runs a form submit action for a visit workflow step. It validates the getter values, gathers
 * them as input, merges in the current step's submit parameters and sends the request through
 * BusinessModelActor.execBizSubmit2. An AsyncActionResult is returned at once and completed later
 * by the callback. On success the response is written back to the page and navigation may move to
 * the next step; on failure a hint is shown. Errors thrown before the request is sent end the
 * action at once with an ERROR result.
 */
package com.ixrenix.apaas.vm.scene.visitflow.action

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.ValueValidator
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BusinessModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.SubmitMethod
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.servicese.snoop.bizcontent.printStackTraceAndLog
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.vm.scene.visitflow.VisitWorkConst
import com.ixrenix.apaas.vm.scene.visitflow.VisitWorkNavigation
import com.ixrenix.apaas.vm.scene.visitflow.bean.VisitWorkDataSubmitBean
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.apaas.widget.showError

/**
 * 定制提交数据，由于需要植入拜访步骤的流程控制数据，故需要定制这个action
 */
class VisitWorkDataSubmitHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast sits outside the try, so a bean of another type throws instead of producing an
        // ERROR result.
        val createActionBean = actionBean as VisitWorkDataSubmitBean
        val actionResult = AsyncActionResult()

        // Validation, input gathering, opening the dialog and starting the request all run inside
        // this try; a throw from any of them skips the request callbacks.
        try {
            // 校验
            validate(formPage, eventContext, createActionBean)

            val inputParam = getInputParams(formPage, eventContext, createActionBean)
            // This can be null when the navigation has no submit data; an empty map is merged
            // instead.
            val stepParams = VisitWorkNavigation.currentStepSubmitParam()

            inputParam.appendBizData(stepParams ?: emptyMap())
            val businessMode = createActionBean.run { SubmitMethod(queue, mode) }
            // For example, a page titled "Visit" with action desc "Save" gives the label "Visit
            // Save".
            val bizLabel = formPage.title + " " + createActionBean.desc

            val taskRequest = formPage.taskRequest
            //配置了是否显示提示,则根据配置决定是否显示提示.如果没有配置,默认显示
            val isOpenProgress =
                if (createActionBean.isShowHint.isEmpty() || createActionBean.isShowHint == "1") {
                    // An empty processHint falls back to the built-in waiting text.
                    val processHint: String = if (createActionBean.processHint.isEmpty()) {
                        "正在提交数据，请稍候..."
                    } else createActionBean.processHint
                    //展示阻断式进度框
                    ProgressDialog.Continue.open(activity, processHint)
                    // The flag records whether the dialog was opened, so each callback closes it
                    // only in that case. For example, isShowHint "0" neither opens nor closes it.
                    true
                } else {
                    false
                }

            BusinessModelActor.execBizSubmit2(
                taskRequest,
                formID = formPage.formID,
                logicCodeName = createActionBean.logicCode,
                bizLabel,
                businessMode,
                inputParam,
                object : CompletionCallback<Map<String, Any>>() {
                    // The dialog is closed before the response is written back through the
                    // setters, the cache handling runs and the tip is shown.
                    override fun successHandler(result: Map<String, Any>) {
                        if (isOpenProgress) {
                            ProgressDialog.Continue.close()
                        }
                        setOutputData(formPage, eventContext, createActionBean, result)
                        val settingEvents =
                            formPage.cacheOperation.cacheSetting.submitEvents
                        // The page cache is cleared either when this action's code is listed in
                        // submitEvents or when caching is enabled for the page at all.
                        if (settingEvents.contains(createActionBean.code) || formPage.cacheOperation.isCacheEnable) {
                            formPage.cacheOperation.execCleanPageCacheImmediate()
                        }
                        RequestResultTipHandler.showTip(activity, result)
                        // Step status is refreshed before any move to the next step.
                        VisitWorkNavigation.refreshStepStatus()
                        // Only pages of the submit form type advance; other pages stay where they
                        // are after a successful submit.
                        if (formPage.pageBean.type == VisitWorkConst.submitFormPageType) {
                            VisitWorkNavigation.gotoNextStep(activity, mapOf(
                                "type" to createActionBean.nextStep.type,
                                "pageCode" to createActionBean.nextStep.pageCode,
                                "pageCount" to createActionBean.nextStep.pageCount,
                            ))
                        }
                        // Only now is the waiting AsyncActionResult told that the action
                        // succeeded.
                        actionResult.nofityResult(true)
                    }

                    override fun failHandler(cause: Exception) {
                        if (isOpenProgress) {
                            ProgressDialog.Continue.close()
                        }
                        // Failure leaves page data, cache and step status unchanged.
                        showFailHint(activity, createActionBean, cause)
                        actionResult.nofityResult(false)
                    }
                }
            )
        } catch (e: Exception) {
            e.printStackTraceAndLog()
            // Constraint failures show only their first message, or a generic validation text when
            // the list is empty.
            if (e is ConstrainException) {
                showError(activity, e.errorMessage.firstOrNull() ?: "校验错误")
            } else {
                showFailHint(activity, createActionBean, e)
            }
            return ActionResult(ActionResult.Type.ERROR)
        }

        // This result is still pending here and is completed by one of the callbacks.
        return actionResult
    }

    private fun getInputParams(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: VisitWorkDataSubmitBean
    ): FetchedValue {
        // Each configured getter is bound to the event context, and its values are read from the
        // data view models into a new FetchedValue.
        val fetchedValue = FetchedValue()
        formPage.dataVMSet.readVM { dataVMs ->
            fetchedValue.appendFetchedValue(
                ValueFetcher.fetchGettersValue(
                    formPage.uiFlyCodePage,
                    dataVMs,
                    actionBean.getter.map { GetterMixture(eventContext, it) }
                )
            )
        }
        return fetchedValue
    }

    private fun setOutputData(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: VisitWorkDataSubmitBean,
        data: Map<String, Any?>
    ) {
        // The submit response map is written into the data view models through the configured
        // setters, each bound to the event context.
        formPage.dataVMSet.writeVM {
            ValueUpdater.updateSettersValue(
                formPage.formID, it,
                actionBean.setter.map { SetterMixture(eventContext, it) },
                data
            )
        }
    }

    private fun validate(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: VisitWorkDataSubmitBean
    ) {
        // Checks the same getters that getInputParams later reads; exceHandler treats a
        // ConstrainException from here as a validation message.
        formPage.dataVMSet.readVM { dataVMs ->
            ValueValidator.validateGettersValue(
                formPage.formID,
                dataVMs,
                actionBean.getter.map { GetterMixture(eventContext, it) }
            )
        }
    }

}
