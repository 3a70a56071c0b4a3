/*
 * Opens the new-application screen for the bean's process define key and passes any values fetched
 * through the bean's param getter as a map. The action reports YES as soon as the screen is
 * started, without waiting for the user.
 */
package com.ixrenix.apaas.engine.approval.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.approval.ui.newdo.NewApplyActivity
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class AFPreAddFlowHandler : ActionHandler() {

    override fun exceHandler(
        activity: Activity, formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean
    ): ActionResult {
        val preAddFlowNativeOption = actionBean as AFPreAddFlowBean
        val linkParam = getLinkParam(formPage, eventContext, preAddFlowNativeOption)

        val intent = Intent(activity, NewApplyActivity::class.java)
        intent.putExtra(
            "process_define_key", preAddFlowNativeOption.af_processdefinekey
        )
        val bundle = Bundle()
        // The map is copied into a HashMap because putSerializable needs a Serializable value and
        // the fetched map is typed only as Map.
        bundle.putSerializable("process_define_param", HashMap(linkParam))
        intent.putExtras(bundle)
        activity.startActivity(intent)
        return ActionResult(ActionResult.Type.YES)
    }

    private fun getLinkParam(
        formPage: FormPage2, eventContext: EventContext, actionBean: AFPreAddFlowBean
    ): Map<String, Any> {
        val paramGetterBean = actionBean.param
        // With no param getter the let block is skipped and the result falls back to an empty map,
        // so the screen always receives a map.
        val params = paramGetterBean?.let {
            val params = formPage.dataVMSet.readVM { vms ->
                val fetchResult = ValueFetcher.fetchGetterValue(
                    formPage.uiFlyCodePage, vms,
                    GetterMixture(eventContext, paramGetterBean)
                )
                // Only the bizData part of the fetch result is passed on.
                return@readVM fetchResult.bizData
            }
            return@let params
        }
        return params ?: emptyMap()
    }
}
