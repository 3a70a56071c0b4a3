/*
 * Requests report data using the current values of a filter control and writes the returned string
 * into a report control. The filter values are read on the calling thread and serialized with Gson
 * into a JsonArray before any background work starts. The request then runs in Dispatcher.thread
 * while the method returns an AsyncActionResult. A Dispatcher.main block closes the progress
 * dialog, updates the matching report view model inside writeVM, and notifies true. On failure it
 * closes the dialog, shows a failure hint and notifies false.
 */
package com.ixrenix.apaas.vm.scene.report.handler

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.service.business.ReportAPIRequest
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.vm.scene.report.bean.RPDatarequestBean
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

class RPDatarequestHandler : ActionHandler() {

    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        val rpDataRequestBean = actionBean as RPDatarequestBean

        // The lambda's value becomes filterValues, which is null when no view model has filterCode
        // or the match is not a FormFilterViewModel.
        val filterValues = formPage.dataVMSet.readVM {
            val filter = firstViewVM(it, rpDataRequestBean.filterCode) as? FormFilterViewModel

            filter?.allConditionValues()
        }

        // The values must serialize to a JSON array, and this cast runs before the try block, so
        // it is outside the failure path below.
        val filterJsonArray = if (filterValues != null) Gson().toJsonTree(filterValues) as JsonArray else null

        // When no filter is found, an empty array is sent instead of null, so the request always
        // receives a conditions argument.
        val conditions = filterJsonArray ?: JsonArray()

        val task = formPage.taskRequest

        val actionResult = AsyncActionResult()

        ProgressDialog.Continue.open(activity, "加载中，请稍候")

        Dispatcher.thread {
            try {
                val result = ReportAPIRequest.getReportData(task, rpDataRequestBean.dataCode, conditions)

                val resultStr = result.dataAsString()

                Dispatcher.main {
                    ProgressDialog.Continue.close()

                    // writeVM is used here, not readVM, because this block changes a view model's
                    // value.
                    formPage.dataVMSet.writeVM {

                        // The inner `it` is each element and shadows the outer list. An element
                        // must implement both protocols and match reportCtrlCode, and if several
                        // match, the first one wins.
                        val reportCtrl = it.firstOrNull {
                            it is SimpleValueProtocol && it is ViewVM && it.code == rpDataRequestBean.reportCtrlCode
                        } as? SimpleValueProtocol

                        reportCtrl?.updateValue(resultStr, null)
                    }

                    actionResult.nofityResult(true)
                }

            } catch (e: Exception) {
                e.printStackTraceAndLog()

                Dispatcher.main {
                    ProgressDialog.Continue.close()

                    // Unlike the condition handler, a failure here is also reported to the user
                    // before the result is notified.
                    showFailHint(activity, formPage, actionBean, e)

                    actionResult.nofityResult(false)
                }

            }
        }

        return actionResult
    }
}
