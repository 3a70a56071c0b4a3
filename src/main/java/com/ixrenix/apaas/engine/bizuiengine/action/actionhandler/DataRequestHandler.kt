/*
 * Runs a configured data request action for a form page. It builds request inputs from the page's
 * view models and lets the first setter's responsible view models veto the request. Otherwise it
 * starts an asynchronous business request and returns a pending AsyncActionResult right away. When
 * the request succeeds or fails, the callbacks record the outcome on the span probe and close the
 * progress dialog if this call opened it. On success they also write the output into the view
 * models. Both callbacks then broadcast the result through GlobalObservable and resolve the
 * pending result, so nothing is written to the model before the request finishes.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.viewmodel.PagingModel
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.modelactor.BizModelActor
import com.ixrenix.apaas.engine.bizuiengine.modelactor.RequestMethod
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.form.handler.RequestResultTipHandler
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.utils.safeToInt
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

/**
 * desc    : 数据请求处理器
 **/
class DataRequestHandler : ActionHandler() {

    companion object {
        /**
         * Key under which both the success and the failure callbacks post their payload to
         * GlobalObservable, so observers can tell these updates apart from others.
         */
        val observerKey: String = "DataRequestHandler"
    }

    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast throws ClassCastException if any other ActionBean subtype is routed to this
        // handler.
        val actionBean: DataRequestBean = actionBean as DataRequestBean
        // 构造请求参数（以组件GetterMixture为粒度，出参直接映射为请求入参）
        val inputParams = getInputParams(formPage, eventContext, actionBean)
        // 考虑到可能需要在某些条件下才能请求，这里直接通过setter的判定返回是否继续请求（避免后续异步处理不适用的复杂度）
        val shouldRequest = canRequest(formPage, eventContext, actionBean, inputParams)
        // 请求记录
        recordRequest(formPage, actionBean, inputParams)
        // A vetoed request still records the request and an empty response. It opens no progress
        // dialog and returns YES at once, so the action chain carries on as if it had succeeded.
        if (!shouldRequest) {
            // 后续逻辑不会处理返回值，记录返回时也限制自由发挥
            recordResponse(formPage, null, null)
            return ActionResult(ActionResult.Type.YES)
        }

        val result = AsyncActionResult()
        val requestMethod = RequestMethod(actionBean.mode)
        // 打开Progress，让UI进入等待
        var isOpenProgress = false
        // An empty isShowHint or "1" shows the dialog, and any other value such as "0" suppresses
        // it. isOpenProgress tells both callbacks whether there is a dialog of their own to close.
        if (actionBean.isShowHint.isEmpty() || actionBean.isShowHint == "1") {
            isOpenProgress = true
            val processTip = if (actionBean.processHint.isNotEmpty()) {
                actionBean.processHint
            } else {
                "加载中，请稍候"
            }
            ProgressDialog.Continue.open(activity, processTip)
        }
        // 执行数据请求逻辑
        val requestor = BizModelActor(formPage.taskRequest, formPage.formID,spanProbe?.nextSpan())
        requestor.execBizRequest2(
            actionBean.logicCode,
            inputParams,
            requestMethod,
            object : CompletionCallback<Map<String, Any>> {
                override fun successHandler(output: Map<String, Any>) {
                    recordResponse(formPage, output, null)
                    // 关闭Progress，继续UI逻辑
                    if (isOpenProgress) {
                        try {
                            ProgressDialog.Continue.close(500)
                        } catch (e: OutOfMemoryError) {
                            e.printStackTrace()
                        }

                    }
                    // 将结果分发给后续逻辑执行
                    setOutputData(formPage, eventContext, actionBean, output)
                    // 通过全局信息观察者，向上传递请求结果
                    GlobalObservable.postUpdate(
                        observerKey, mutableMapOf(
                            "trace" to formPage.pageProbeManager.groupInfo?.toMap(
                                true
                            )?.toMutableMap()?.apply {
                                putAll(
                                    mutableMapOf(
                                        "traceid" to (spanProbe?.traceId ?: ""),
                                        "spanid" to (spanProbe?.spanId ?: "")
                                    )
                                )
                            },
                            "params" to arrayOf<Any>(actionBean, true, output)
                        )
                    )

                    // 显示提示信息
                    RequestResultTipHandler.showTip(activity, output)
                    // The pending result is resolved only after every UI and model step above has
                    // run.
                    result.nofityResult(true)
                }

                override fun failHandler(e: Exception) {
                    recordResponse(formPage, null, e)
                    // 关闭Progress，继续UI逻辑
                    if (isOpenProgress) {
                        try {
                            ProgressDialog.Continue.close()
                        } catch (e: OutOfMemoryError) {
                            e.printStackTrace()
                        }

                    }
                    // The failure broadcast has the same shape as the success one, but with a
                    // false flag and an empty output map.
                    GlobalObservable.postUpdate(
                        observerKey, mutableMapOf(
                            "trace" to formPage.pageProbeManager.groupInfo?.toMap(
                                true
                            )?.toMutableMap()?.apply {
                                putAll(
                                    mutableMapOf(
                                        "traceid" to (spanProbe?.traceId ?: ""),
                                        "spanid" to (spanProbe?.spanId ?: "")
                                    )
                                )
                            },
                            "params" to arrayOf<Any>(actionBean, false, mapOf<String, Any>())
                        )
                    )
                    // 优先使用DialogActivity，如果不存在，则使用外部传入的Activity
                    showFailHint(
                        ApplicationContext.dialogActivity ?: activity, formPage, actionBean, e
                    )

                    result.nofityResult(false)
                }
            }
        )
        return result
    }

    private fun getInputParams(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataRequestBean
    ): FetchedValue {

        // Inputs are gathered in a fixed order inside readVM: getter values first, then the
        // sorter's value if a sorter control is set, then the paging block.
        val inputParams = FetchedValue()
        formPage.dataVMSet.readVM {
            inputParams.appendFetchedValue(
                ValueFetcher.fetchGettersValue(
                    formPage.uiFlyCodePage,
                    it,
                    actionBean.getter.map { getter ->
                        GetterMixture(eventContext, getter)
                    })
            )
            // 附带排序组件数据
            if (actionBean.sorter.ctrlCode.isNotEmpty()) {
                inputParams.appendFetchedValue(
                    ValueFetcher.fetchValue(
                        formPage.formID,
                        it,
                        actionBean.sorter
                    )
                )
            }
            // Paging is added only when pageSize is non-empty and converts to a positive number.
            // For example, "10" adds paging, while "0" or "" sends none.
            val pageSizeExist: Boolean = actionBean.pageSize.isNotEmpty() && actionBean.pageSize.safeToInt() > 0
            if (pageSizeExist) {
                val pageSize = actionBean.pageSize.toIntOrNull() ?: 20
                // The current index comes from the first PagingModel view model's value map under
                // PagingModel.Key_index. A missing view model, a non-map value or a non-numeric
                // entry gives 0, while a stored "3" gives 3.
                val currentIndex: Int = ((it.firstMemoryVM(
                    PagingModel.name
                )?.fetchValue() as? Map<String, Any?>)?.get(PagingModel.Key_index))?.toString()
                    ?.toIntOrNull()
                    ?: 0
                val pagingModel = PagingModel(currentIndex, pageSize).toHashMap()
                inputParams.appendBizData(mapOf(PagingModel.name to pagingModel))
            }
            // Ends the lambda with Unit so that its value is not the result of the if expression
            // above.
            Unit
        }

        return inputParams
    }

    /**
     * 只从第一个setter中拿数据
     */
    private fun canRequest(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataRequestBean,
        inputParams: FetchedValue
    ): Boolean {
        // With no setters, nothing can veto, so the request always goes ahead.
        if (actionBean.setter.size == 0) {
            return true
        }
        val firstSetter = actionBean.setter.first()
        // Only the first setter is checked. Each ComplexValueProtocol view model that claims its
        // ctrlCode answers, and a later responsible view model overwrites an earlier answer. For
        // example, if A is responsible and says false and then B is responsible and says true, the
        // result is true. If no view model is responsible, or the cast yields null, the result is
        // true.
        return (formPage.dataVMSet.readVM {
            it.filter { vm ->
                vm is ComplexValueProtocol
            }
        } as? List<ComplexValueProtocol>)?.fold(true) { verify, vm ->
            if (vm.isResponsible(firstSetter.ctrlCode, eventContext)) {
                val shouldRequest = vm.shouldRequestOption(
                    SetterMixture(eventContext, firstSetter),
                    inputParams.bizData
                )
                shouldRequest
            } else {
                verify
            }
        } ?: true
    }

    private fun setOutputData(
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: DataRequestBean,
        data: Map<String, Any>
    ) {
        // With no setters, the whole output map is applied as raw data. Otherwise each setter
        // takes its own part of the output.
        if (actionBean.setter.size == 0) {
            // 如果出参不存在，则全量更新模型数据
            formPage.dataVMSet.writeVM {
                ValueUpdater.updateRawValue(eventContext, it, data)
            }
        } else {
            formPage.dataVMSet.writeVM {
                ValueUpdater.updateSettersValue(
                    formPage.formID,
                    it,
                    actionBean.setter.map {
                        SetterMixture(eventContext, it)
                    },
                    data
                )
            }
        }
    }

    private fun recordRequest(formPage: FormPage2, actionBean: DataRequestBean, fetchedValue: FetchedValue) {
        try {
            // Attaches the request's bizData and file info to the span. Any exception is only
            // printed, so tracing problems never stop the request.
            spanProbe?.apply {
                setAttribute(
                    mapOf(
                        "bizdata" to fetchedValue.bizData,
                        "fileinfo" to fetchedValue.fileInfo.map { it.toMap() }
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun recordResponse(formPage: FormPage2, result: Map<String, Any>?, expection: Exception?) {
        try {
            // A null result is recorded as an empty map, which covers both the vetoed and the
            // failed paths. An exception is attached only on failure, and errors raised while
            // recording are ignored.
            spanProbe?.setAttribute("result", result ?: emptyMap<String, Any>())
            if (expection != null) {
                spanProbe?.recordException(expection)
            }
        } catch (e: Exception) {
        }
    }
}
