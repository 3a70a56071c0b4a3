/*
 * Runs a form's data-submit action: it validates and reads the getter values from the page's data
 * view models, records them on the trace span and in the chase store, may show a progress dialog,
 * and submits them through BizModelActor. The call returns an AsyncActionResult at once. Later,
 * the callback writes the response back through the setters, clears the page cache, shows the
 * result tip and reports success or failure. An exception thrown before the submit is handed off
 * is caught: it closes the dialog if one was opened, shows an error and returns an ERROR result.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.ValueValidator
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataSubmitBean
import com.ixrenix.apaas.engine.bizuiengine.catchcheat.DIStoreChase
import com.ixrenix.apaas.engine.bizuiengine.catchstoreinput.CatchStoreInput
import com.ixrenix.apaas.engine.bizuiengine.exception.ConstrainException
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.SubmitMethod
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.showError
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 *  @description ： 提交数据处理器
 */
class DataSubmitHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast sits outside the try, so any other bean type throws ClassCastException to the
        // caller; only a DataSubmitBean may be routed here.
        val bean = actionBean as DataSubmitBean
        // Returned to the caller before the server answers; the success and failure callbacks
        // later settle it through nofityResult with true or false.
        val actionResult = AsyncActionResult()
        // Captured by the callbacks and the catch block, so only a dialog that this call opened is
        // closed.
        var isOpenProgress = false
        try {
            // Validation runs first, so a ConstrainException from it stops the submit before any
            // value is read, recorded or sent.
            validate(formPage, eventContext, bean)

            val inputParams: FetchedValue = getInputParams(formPage, eventContext, bean)

            recordRequest(formPage, bean, inputParams)

            recordDIStoreChase(formPage, bean, inputParams)

            val submitMethod = SubmitMethod(bean.queue, bean.mode)
            // Label for the operation; for example, title "Order" and desc "Save" give "Order
            // Save".
            val operationDesc = formPage.title + " " + bean.desc
            //显示进度条
            // An empty isShowHint counts as "1". Any other value submits with no progress dialog
            // and no close call later.
            if (bean.isShowHint.isEmpty() || bean.isShowHint == "1") {
                isOpenProgress = true
                val hint =
                    if (bean.processHint.isNotEmpty()) bean.processHint else "正在提交数据，请稍候"
                ProgressDialog.Continue.open(activity, hint)
            }

            // spanProbe?.nextSpan() is null when no probe is set, and the actor is still built
            // with that null.
            val actor = BizModelActor(formPage.taskRequest, formPage.formID, spanProbe?.nextSpan())
            actor.execBizSubmit2(
                bean.logicCode,
                operationDesc,
                submitMethod,
                inputParams,
                object : CompletionCallback<Map<String, Any>> {
                    override fun successHandler(result: Map<String, Any>) {
                        recordResponse(formPage, result, null)
                        // The stored input is recorded only after a successful response, and it
                        // uses the same values that were sent.
                        recordStoreInput(formPage, actionBean as DataSubmitBean, inputParams)

                        if (isOpenProgress) {
                            ProgressDialog.Continue.close(500)
                        }

                        // Response fields are written through the setters first; the cache is
                        // cleared and the tip shown after that, and the result is reported last.
                        setOutputData(formPage, eventContext, actionBean, result)

                        //清除缓存
                        if (formPage.cacheOperation.cacheSetting.submitEvents.isNotEmpty()) {
                            // When the submitEvents list is not empty, the cache is cleared only
                            // if the current event's code is in it. For example, ["save"] clears
                            // on "save" but not on "draft", and a null event code is never found.
                            val contains =
                                formPage.cacheOperation.cacheSetting.submitEvents.contains(eventContext.eventBean?.code)
                            if (contains) {
                                formPage.cacheOperation.execCleanPageCacheImmediate()
                            }
                        } else {
                            // When no submit events are configured, every successful submit clears
                            // the page cache.
                            formPage.cacheOperation.execCleanPageCacheImmediate()
                        }

                        RequestResultTipHandler.showTip(activity, result)

                        actionResult.nofityResult(true)
                    }

                    override fun failHandler(e: Exception) {
                        recordResponse(formPage, null, e)
                        if (isOpenProgress) {
                            ProgressDialog.Continue.close()
                        }
                        // The failure hint is shown after the dialog has been closed, and then the
                        // result is reported as false.
                        showFailHint(activity, formPage, actionBean, e)
                        actionResult.nofityResult(false)
                    }
                })

        } catch (e: Exception) {
            spanProbe?.printStackTraceAndLog(e)
            if (isOpenProgress) {
                ProgressDialog.Continue.close()
            }

            // A validation failure shows only its first message, or "校验错误" when its message list
            // is empty; any other exception goes through showFailHint.
            if (e is ConstrainException) {
                var errorMessage = e.errorMessage.firstOrNull()
                if (errorMessage == null) {
                    errorMessage = "校验错误"
                }

                activity.showError(errorMessage)
            } else {
                showFailHint(activity, formPage, actionBean, e)
            }

            // On a synchronous failure, ERROR is returned directly and actionResult is never
            // notified.
            return ActionResult(ActionResult.Type.ERROR)
        }

        return actionResult
    }


    private fun getInputParams(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataSubmitBean
    ): FetchedValue {
        // A new container is made for each call, and the fetched getter values are appended to it
        // inside the read block.
        val result = FetchedValue()
        // 读取数据
        formPage.dataVMSet.readVM { vmList ->
            val fetchedValue = ValueFetcher.fetchGettersValue(
                formPage.uiFlyCodePage,
                vmList,
                actionBean.getter.map { GetterMixture(eventContext, it) }
            )
            result.appendFetchedValue(fetchedValue)
        }

        return result
    }

    /**
     * Maps each configured setter, together with the event context, onto the response map and
     * writes the values inside a writeVM block.
     */
    private fun setOutputData(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataSubmitBean,
        data: Map<String, Any>
    ) {
        // 写数据
        formPage.dataVMSet.writeVM { vmList ->
            ValueUpdater.updateSettersValue(
                formPage.formID,
                vmList,
                actionBean.setter.map { SetterMixture(eventContext, it) },
                data
            )
        }
    }

    /**
     * Uses the same getter list as getInputParams, so the values that are validated are the ones
     * that get submitted.
     */
    private fun validate(formPage: FormPage2, eventContext: EventContext, actionBean: DataSubmitBean) {
        formPage.dataVMSet.readVM { vmList ->
            ValueValidator.validateGettersValue(
                formPage.formID,
                vmList,
                actionBean.getter.map { GetterMixture(eventContext, it) }
            )
        }
    }


    /**
     * Errors are printed and swallowed, so recording can never turn a successful submit into a
     * failure.
     */
    private fun recordStoreInput(
        formPage: FormPage2,
        actionBean: DataSubmitBean,
        fetchedValue: FetchedValue
    ) {
        try {
            CatchStoreInput.submit(formPage, actionBean, fetchedValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Runs before the submit and is passed the bean's rawValue rather than the bean itself; its
     * errors are swallowed.
     */
    private fun recordDIStoreChase(
        formPage: FormPage2,
        actionBean: DataSubmitBean,
        fetchedValue: FetchedValue
    ) {
        try {
            DIStoreChase.submit(formPage, actionBean.rawValue, fetchedValue)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Puts bizData and the file info, each entry converted with toMap, on the span; it does
     * nothing when there is no probe.
     */
    private fun recordRequest(formPage: FormPage2, actionBean: DataSubmitBean, fetchedValue: FetchedValue) {
        try {
            spanProbe?.setAttribute(
                mapOf(
                    "bizdata" to fetchedValue.bizData,
                    "fileinfo" to fetchedValue.fileInfo.map { it.toMap() }
                )
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Called from both callbacks. On failure, result is null, so an empty map is recorded along
     * with the exception.
     */
    private fun recordResponse(
        formPage: FormPage2,
        result: Map<String, Any>?,
        exception: Exception?
    ) {
        try {
            spanProbe?.setAttribute("result", result ?: emptyMap<String, Any>())

            if (exception != null) {
                spanProbe?.recordException(exception)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
