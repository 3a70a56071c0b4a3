/*
 * Starts a new approval application by opening NewApplyActivity. exceHandler resolves optional
 * link parameters through getLinkParam. It then puts the bean's process define key and a HashMap
 * copy of those parameters into the intent. It starts the activity and returns YES at once,
 * without waiting for the new screen.
 */
package com.ixrenix.apaas.engine.newapproval.action

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.actionhandler.ActionHandler
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.newapproval.ui.newdo.NewApplyActivity

class NafPreAddFlowHandler: ActionHandler(){
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        // The cast throws if any other bean type is passed in.
        actionBean as NafPreAddFlowBean

        val param = getLinkParam(formPage, eventContext, actionBean)

        val newApplyIntent = Intent(activity, NewApplyActivity::class.java)
        newApplyIntent.putExtra("process_define_key", actionBean.af_processdefinekey)

        val bundle = Bundle()
        // Copied into a HashMap because putSerializable needs a Serializable, which a general Map
        // is not guaranteed to be; the values must also be serializable when the bundle is
        // parceled.
        bundle.putSerializable("process_define_param", HashMap(param))
        newApplyIntent.putExtras(bundle)
        activity.startActivity(newApplyIntent)

        // Reports success as soon as the activity is started.
        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Never returns null: a missing getter or a null fetch result both give an empty map.
     */
    private fun getLinkParam(formPage: FormPage2, eventContext: EventContext, actionBean: NafPreAddFlowBean): Map<String, Any> {
        var linkParam: Map<String, Any>? = null;
        val paramGetterData = actionBean.param;
        if(paramGetterData != null){
            // The block's last expression, bizData, becomes linkParam.
            linkParam = formPage.dataVMSet.readVM {
                val result = ValueFetcher.fetchGetterValue(formPage.uiFlyCodePage, it, GetterMixture(eventContext, paramGetterData));
                result.bizData
            };
        }

        // Covers both a missing param and a null bizData, so the !! below cannot throw.
        if(linkParam == null)
            linkParam = emptyMap()

        return linkParam!!;
    }
}
