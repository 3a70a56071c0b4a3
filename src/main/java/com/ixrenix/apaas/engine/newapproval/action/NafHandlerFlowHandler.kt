/*
 * Runs the action that opens the screen of an existing approval flow. exceHandler reads the bean's
 * process properties from the form's view model and keeps four ids by property name. It then shows
 * a progress dialog and asks ApprovalManager for the flow step detail. The callback closes the
 * dialog. It then either starts one of two activities with the detail's ids as extras and reports
 * true, or reports false. The AsyncActionResult is returned before either outcome, and mbcode
 * supplies the applicant code from the last login record.
 */
package com.ixrenix.apaas.engine.newapproval.action

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.newdo.ProcessingActivity
import com.ixrenix.apaas.servicese.loginmodule.AccountInfo
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import org.json.JSONObject

class NafHandlerFlowHandler: ActionHandler(){
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast throws if any other bean type is passed in.
        actionBean as NafHandlerFlowBean;

        // These stay empty unless a matching property yields a String, and empty values are still
        // sent to the request below.
        var processDefineId = "";
        var processInstanceId = ""
        var taskId = ""
        var taskKey = ""

        formPage.dataVMSet.readVM {
            // Fetches all process properties in one call; each one's value is then looked up in
            // bizData by the property's name.
            val resultObj = ValueFetcher.fetchPropertiesValue(formPage.uiFlyCodePage, it, actionBean.processInfo.map { GetterPropertyMixture(it) });
            var bizData = resultObj.bizData;

            actionBean.processInfo.forEach {

                // A null or empty name becomes "", which matches no branch of the when, so that
                // property is ignored.
                val propName = if(it.name.isNullOrEmpty()) "" else it.name
                // A null bizData gives a null value here, which leaves the id empty.
                val value = bizData?.get(propName)
                //断言判空
                when (propName) {
                    "af_processdefineid" -> {
                        // Only String values are kept; a numeric value such as 42 leaves
                        // processDefineId as "" rather than "42".
                        val value2 = if (value is String) value else null
                        processDefineId = value2 ?: ""
                    }
                    "af_taskid" -> {
                        val value2 = if (value is String) value else null
                        taskId = value2 ?: ""
                    }
                    "af_processinstanceid" -> {
                        val value2 = if (value is String) value else null
                        processInstanceId = value2 ?: ""
                    }
                    "af_processinstancename" ->{
                    }
                    "af_taskkey" -> {
                        val value2 = if (value is String) value else null
                        taskKey = value2 ?: ""
                    }

                }
            }
        }

        // Returned straight away; the outcome arrives later through nofityResult in one of the two
        // callbacks.
        val actionResult = AsyncActionResult();

        // Opened before the request starts, and both callback paths close it.
        ProgressDialog.Continue.open(activity, "正在加载数据，请稍候...");

        // The ids are passed in the order instance id, task id, task key, define id.
        ApprovalManager().getFlowStepDetail(processInstanceId, taskId, taskKey, processDefineId, object : CompletionCallback<ProcessDetail> {
            override fun successHandler(result: ProcessDetail) {
                ProgressDialog.Continue.close()
                // From here on the ids come from the server's ProcessDetail and shadow the values
                // read from the form.
                val taskKey: String = result.taskKey
                val processInstanceId: String = result.processInstanceId
                val taskId: String = result.taskId
                val processDefineId: String = result.processDefineId
                val taskName = result.statusName
                // A status name equal to "草稿" opens ProcessingActivity; any other name, or null,
                // opens DetailActivity.
                val intent: Intent = if (taskName != null && taskName == "草稿") {
                    Intent(activity,ProcessingActivity::class.java)
                } else {
                    Intent(activity, DetailActivity::class.java)
                }
                // mbcode is evaluated here, so the login record is read when the screen launches.
                intent.putExtra("af_applyusercode", mbcode)
                intent.putExtra("af_processinstanceid", processInstanceId)
                intent.putExtra("af_taskid", taskId)
                intent.putExtra("af_taskkey", taskKey)
                intent.putExtra("af_statusname", taskName)
                intent.putExtra("af_processinstancename", result.processInstanceName)
                // flow_type is "1" when the detail reports hasHandle, otherwise "0".
                if (result.hasHandle) {
                    intent.putExtra("flow_type", "1")
                } else {
                    intent.putExtra("flow_type", "0")
                }
                intent.putExtra("af_processdefineid", processDefineId)
                activity.startActivity(intent)

                // Success is reported only after startActivity has been called.
                actionResult.nofityResult(true);
            }

            override fun failHandler(e: Exception) {
                ProgressDialog.Continue.close()
                // On failure no screen is opened and the action reports false.
                actionResult.nofityResult(false);
            }
        })

        return actionResult;
    }


    /**
     * A computed property, so the login record is read again on every access.
     */
    val mbcode: String
        get() {
            var mbCode = ""
            val holder: AccountInfo?
            holder = try {
                AccountInfo.fromJSON(JSONObject(UserInfoDB.getLastLoginInfo().accountInfoStr))
            } catch (e: Exception) {
                e.printStackTrace()
                return mbCode
            }
            // A null holder and a null mbCode both end in "".
            if (holder != null) {
                if (holder.mbCode != null) {
                    mbCode = holder.mbCode
                }
            } else {
                mbCode = ""
            }
            return mbCode
        }
}
