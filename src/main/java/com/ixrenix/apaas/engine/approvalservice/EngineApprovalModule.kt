/*
 * Defines what an approval sub-module provides: an id that keys it in ApprovalRegisterMap, an
 * entry activity registered at start, flow action handlers, message navigation and an unread
 * count.
 */
package com.ixrenix.apaas.engine.approvalservice

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LifecycleOwner
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

interface EngineApprovalModule {
    /**
     * 子模块ID
     */
    fun getId():String

    /**
     * 子模块首页
     */
    fun getEnter(): Class<Activity>

    /**
     * Return null to decline, so the delegate moves on to the next module.
     */
    fun execPreAddFlowAction(activity: Activity, formPage: FormPage2?, eventContext: EventContext, raw: JsonObject): ActionResult?

    fun execHandlerFlowAction(activity: Activity, formPage: FormPage2?, eventContext: EventContext, raw: JsonObject): ActionResult?

    fun naviToDetail(context: Context,  param: Map<String,Any?> )

    suspend fun getUnReadCount(lifecycleOwner: LifecycleOwner):Int
}
