package com.ixrenix.apaas.engine.approval

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.approval.action.AFHandlerFlowBean
import com.ixrenix.apaas.engine.approval.action.AFHandlerFlowHandler
import com.ixrenix.apaas.engine.approval.action.AFPreAddFlowBean
import com.ixrenix.apaas.engine.approval.action.AFPreAddFlowHandler
import com.ixrenix.apaas.engine.approval.controller.NavigationApprovalDetailController
import com.ixrenix.apaas.engine.approval.network.ApprovalManager
import com.ixrenix.apaas.engine.approval.ui.todo.ApprovalTodoListActivity
import com.ixrenix.apaas.engine.approvalservice.EngineApprovalModule
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/** The first approval module (flows without "newversion" 1), registered by name in init(). */
class ApprovalService : EngineApprovalModule {
    override fun getId() = "approval"

    @Suppress("UNCHECKED_CAST")
    override fun getEnter() = ApprovalTodoListActivity::class.java as Class<Activity>

    override fun execPreAddFlowAction(activity: Activity, formPage: FormPage2?, eventContext: EventContext, raw: JsonObject): ActionResult? {
        if (formPage == null || raw.get("newversion")?.asString == "1") return null
        return AFPreAddFlowHandler().exceHandler(activity, formPage, eventContext, AFPreAddFlowBean(raw))
    }

    override fun execHandlerFlowAction(activity: Activity, formPage: FormPage2?, eventContext: EventContext, raw: JsonObject): ActionResult? {
        if (formPage == null || raw.get("newversion")?.asString == "1") return null
        return AFHandlerFlowHandler().exceHandler(activity, formPage, eventContext, AFHandlerFlowBean(raw))
    }

    override fun naviToDetail(context: Context, param: Map<String, Any?>) {
        if (param["newversion"]?.toString() != "1") NavigationApprovalDetailController().link(context, "", param)
    }

    override suspend fun getUnReadCount(lifecycleOwner: LifecycleOwner): Int =
        ApprovalManager.share(lifecycleOwner).getUnreadCount()
}
