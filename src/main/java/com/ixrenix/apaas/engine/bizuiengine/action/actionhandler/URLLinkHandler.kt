/*
 * Passes query and body parameters to a target view control rather than opening a URL itself. Both
 * parameter sets are gathered through getInputParams. The first data VM that is both a
 * SimpleValueProtocol and a ViewVM, with a code equal to targetCtrl, receives them in one
 * updateValue call.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.ViewVM
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.URLLinkBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol

class URLLinkHandler: ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as URLLinkBean

        // The single getter is wrapped in an array so that it goes through the same fetch path as
        // the body getters. Its value is later looked up by the getter's name.
        val paramMap = getInputParams(formPage, eventContext, arrayOf(actionBean.getter))
        val jsonMap = getInputParams(formPage, eventContext, actionBean.bodyParams)

        // If no VM matches targetCtrl, nothing is updated and the action still returns YES.
        formPage.dataVMSet.readVM {
            it.find {
                return@find it is SimpleValueProtocol && it is ViewVM && it.code == actionBean.targetCtrl
            }
        }?.let {
            it as SimpleValueProtocol
            val valueMap = HashMap<String, Any?>()
            // The target receives a map with two keys. "query" holds the one getter's value, or
            // null when the fetch result lacks that name, and "body" holds the whole body map.
            valueMap["query"] = paramMap[actionBean.getter.name]
            valueMap["body"] = jsonMap
            it.updateValue(valueMap, null)
        }

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Evaluates all getters together under read access to the data set, each wrapped with the
     * event context, and returns only the bizData part of the collected values.
     */
    private fun getInputParams(formPage: FormPage2,
                               eventContext: EventContext,
                               getters: Array<DataGetterBean>
    ): Map<String, Any?> {
        // 获取入参
        val valueCollection = formPage.dataVMSet.readVM {
            ValueFetcher.fetchGettersValue(
                formPage.uiFlyCodePage,
                it,
                getters.map { bean -> GetterMixture(eventContext, bean) }
            )
        }
        return valueCollection.bizData
    }
}
