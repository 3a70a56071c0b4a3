package com.ixrenix.apaas.engine.newapproval

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.approvalservice.EngineApprovalModule
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.action.NafHandlerFlowBean
import com.ixrenix.apaas.engine.newapproval.action.NafHandlerFlowHandler
import com.ixrenix.apaas.engine.newapproval.action.NafPreAddFlowBean
import com.ixrenix.apaas.engine.newapproval.action.NafPreAddFlowHandler
import com.ixrenix.apaas.engine.newapproval.network.ApprovalManager
import com.ixrenix.apaas.engine.newapproval.ui.detail.DetailActivity
import com.ixrenix.apaas.engine.newapproval.ui.mine.ApprovalMineListActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** The second approval module (flows with "newversion" 1), registered by name in init(). */
class NewApprovalService : EngineApprovalModule {
    override fun getId() = "newapproval"

    @Suppress("UNCHECKED_CAST")
    override fun getEnter() = ApprovalMineListActivity::class.java as Class<Activity>

    override fun execPreAddFlowAction(activity: Activity, formPage: FormPage2?, eventContext: EventContext, raw: JsonObject): ActionResult? {
        if (formPage == null || raw.get("newversion")?.asString != "1") return null
        return NafPreAddFlowHandler().exceHandler(activity, formPage, eventContext, NafPreAddFlowBean(raw))
    }

    override fun execHandlerFlowAction(activity: Activity, formPage: FormPage2?, eventContext: EventContext, raw: JsonObject): ActionResult? {
        if (formPage == null || raw.get("newversion")?.asString != "1") return null
        return NafHandlerFlowHandler().exceHandler(activity, formPage, eventContext, NafHandlerFlowBean(raw))
    }

    override fun naviToDetail(context: Context, param: Map<String, Any?>) {
        if (param["newversion"]?.toString() != "1") return
        val intent = Intent(context, DetailActivity::class.java)
        listOf("af_processinstanceid", "af_taskid", "af_taskkey", "af_processdefineid").forEach {
            intent.putExtra(it, param[it] as? String)
        }
        intent.putExtra("flow_type", "0")
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.applicationContext.startActivity(intent)
    }

    override suspend fun getUnReadCount(lifecycleOwner: LifecycleOwner): Int = withContext(Dispatchers.IO) {
        ApprovalManager.share(lifecycleOwner).getProcessCount().todocount ?: 0
    }
}
