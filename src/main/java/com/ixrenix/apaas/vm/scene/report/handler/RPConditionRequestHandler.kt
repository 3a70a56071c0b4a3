/*
 * Fetches the option list for a report filter control and loads it into that control. The method
 * returns an AsyncActionResult at once, while ReportAPIRequest.getReportCondition runs inside the
 * Dispatcher.thread block. On success, a Dispatcher.main block closes the progress dialog, looks
 * up the control by conditionCtrlCode, passes it the response string, and notifies true. On any
 * exception in the request or in reading its data, the dialog is still closed and the result is
 * notified as false, with no message shown to the user.
 */
package com.ixrenix.apaas.vm.scene.report.handler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.ReportFilterItemProtocol
import com.ixrenix.apaas.service.business.ReportAPIRequest
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.vm.scene.report.bean.RPConditionRequestBean
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

class RPConditionRequestHandler : ActionHandler() {


    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        // The `as` cast throws ClassCastException if any bean other than RPConditionRequestBean is
        // passed to this handler.
        val rpConditionRequestBean = actionBean as RPConditionRequestBean

        val task = formPage.taskRequest

        val actionResult = AsyncActionResult()

        // The dialog opens before the background work starts, and both the success path and the
        // catch path close it.
        ProgressDialog.Continue.open(activity, "加载中，请稍候")

        Dispatcher.thread {
            try {
                val result = ReportAPIRequest.getReportCondition(task, rpConditionRequestBean.dataCode)

                val resultStr = result.dataAsString()

                Dispatcher.main {
                    ProgressDialog.Continue.close()

                    formPage.dataVMSet.readVM {
                        // Because of the safe cast, a missing code or a control that does not
                        // implement ReportFilterItemProtocol skips the update, yet the action
                        // still reports true.
                        val conditionCtrl = firstViewVM(it, rpConditionRequestBean.conditionCtrlCode) as? ReportFilterItemProtocol

                        conditionCtrl?.updateReportFilterItemOption(resultStr)
                    }
                    actionResult.nofityResult(true)
                }
            } catch (e: Exception) {
                e.printStackTraceAndLog()

                Dispatcher.main {
                    ProgressDialog.Continue.close()

                    actionResult.nofityResult(false)
                }
            }
        }

        // This returns before the request finishes, so callers must wait on the async result for
        // the outcome.
        return actionResult
    }
}
