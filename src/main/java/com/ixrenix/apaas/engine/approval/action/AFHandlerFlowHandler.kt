/*
 * Fetches workflow identifiers from the page's data, asks the approval service for the step
 * detail, and opens the detail screen with the IDs the service sends back. The readVM block fills
 * local variables that are then passed to the request. The handler returns an async result at
 * once. The service callbacks complete it with true on success or false on failure. A progress
 * dialog is opened before the request, and each callback closes it.
 */
package com.ixrenix.apaas.engine.approval.action

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.approval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.approval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

class AFHandlerFlowHandler: ActionHandler() {

    override fun exceHandler(activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        // Each ID starts empty and falls back to this value when the fetched value is missing or
        // not a String, so the request can still be sent with empty IDs.
        var emptyValue = ""
        var taskKey = ""
        var processInstanceID = ""
        var taskID = ""
        var processDefineID = ""

        val afHandlerFlowBean = actionBean as AFHandlerFlowBean
        formPage.dataVMSet.readVM {
            // Fetches every process-info property in one call. bizData holds the results keyed by
            // property name.
            val valueFetchResult = ValueFetcher.fetchPropertiesValue(
                formPage.uiFlyCodePage,
                it,
                afHandlerFlowBean.processInfo.map { getterBean->
                    GetterPropertyMixture(getterBean)
                }
            )
            for (property in afHandlerFlowBean.processInfo) {
                val name = property.name ?: ""
                // Only these names are used. af_processinstancename is matched but ignored, and
                // any other name falls through. For example, a property af_taskid whose value is
                // the number 5 fails the String cast, so taskID stays empty.
                when(name) {
                    "af_processdefineid"-> {
                        processDefineID = valueFetchResult.bizData[name] as? String ?: emptyValue
                    }
                    "af_processinstanceid"-> {
                        processInstanceID = valueFetchResult.bizData[name] as? String ?: emptyValue
                    }
                    "af_taskid"-> {
                        taskID = valueFetchResult.bizData[name] as? String ?: emptyValue
                    }
                    "af_processinstancename"-> {
                    }
                    "af_taskkey"-> {
                        taskKey = valueFetchResult.bizData[name] as? String ?: emptyValue
                    }
                }
            }
        }
        // Returned before the request finishes. The caller learns the outcome only when a callback
        // calls nofityResult.
        val actionResult = AsyncActionResult()
        ProgressDialog.Continue.open(activity,"正在加载数据，请稍候...")
        ApprovalManager().getFlowStepDetail(processInstanceID,taskID,taskKey,processDefineID,object :
            CompletionCallback<ProcessDetail> {
            override fun successHandler(model: ProcessDetail) {
                ProgressDialog.Continue.close()
                // The intent carries the IDs from the server response, not the ones fetched from
                // the page.
                val _taskKey = model.taskKey
                val _processInstanceId = model.processInstanceId
                val _taskID = model.taskId
                val _processDefineId = model.processDefineId
                val intent = Intent(activity, DetailActivity::class.java)
                intent.putExtra("af_processinstanceid",_processInstanceId)
                intent.putExtra("af_taskid",_taskID)
                intent.putExtra("af_taskkey",_taskKey)
                // The status name is always sent empty and the flow type is fixed to "1".
                intent.putExtra("af_statusname","")
                intent.putExtra("flow_type", "1")
                intent.putExtra("af_processdefineid",_processDefineId)
                activity.startActivity(intent)
                actionResult.nofityResult(true)
                return
            }

            override fun failHandler(exception: Exception) {
                // The dialog is closed before failure is reported, and no screen is opened.
                ProgressDialog.Continue.close()
                actionResult.nofityResult(false)
                return
            }
        })
        return actionResult
    }

}
