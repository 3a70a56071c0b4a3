/*
 * Handles a call action by replacing the base runAction flow. It records entry, checks the
 * action's condition against the page, optionally fetches the call parameter's value, and posts an
 * update under the action key through GlobalObservable. The posted map holds a "trace" entry,
 * built from the page probe's group info plus the current span's trace and span ids, and a
 * "params" entry with the fetched business data. Every exit records its result with
 * recordActionOut. An exception shows a failure hint when an activity is available and yields
 * ERROR.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity

import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.CallBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.utils.GlobalObservable

class CallHandler : ActionHandler() {

    override fun runAction(formPage: FormPage2, eventContext: EventContext, actionBean: ActionBean): ActionResult {
        try {
            recordActionIn(formPage, eventContext, actionBean)
            val condition = actionBean.condition
            val page = formPage.uiFlyCodePage
            // A false condition is not a failure: the call is skipped and reported as YES.
            val accept = checkCondition(page, condition)
            if (!accept){
                return ActionResult(ActionResult.Type.YES).also {
                    recordActionOut(it)
                }
            }
            actionBean as CallBean
            val param = (actionBean as CallBean).param
            var value: FetchedValue? = null
            if (param != null){
                // The parameter value is fetched inside readVM, using the view model set it
                // supplies.
                value = formPage.dataVMSet.readVM {
                    ValueFetcher.fetchGetterValue(formPage.uiFlyCodePage, it, GetterMixture(eventContext, param))
                }
            }
            recordCall(formPage, actionBean, value)
            // If group info is absent, "trace" is an empty map. Missing span ids become empty
            // strings, and a missing value gives empty params.
            GlobalObservable.postUpdate(
                actionBean.key,
                mutableMapOf("trace" to (formPage.pageProbeManager.groupInfo?.toMap(true)?.toMutableMap()
                    ?.apply {
                        putAll(
                            mutableMapOf(
                                "traceid" to (spanProbe?.traceId ?: ""),
                                "spanid" to (spanProbe?.spanId ?: "")
                            )
                        )
                    } ?: emptyMap()),
                    "params" to (value?.bizData ?: emptyMap())
            ))
            return ActionResult(ActionResult.Type.YES).also {
                recordActionOut(it)
            }
        } catch (e: Exception) {
            formPage.pageCallback.getActivity()?.let {
                showFailHint(it,formPage,actionBean,e)
            }
            return ActionResult(ActionResult.Type.ERROR).also {
                recordActionOut(it)
            }
        }
    }

    /**
     * This runAction never calls exceHandler, which simply returns YES.
     */
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Adds the fetched business data, file info maps and action key to the current span, if there
     * is one. Exceptions are printed, so tracing errors do not fail the call.
     */
    private fun recordCall(formPage:FormPage2,actionBean: CallBean,fetchedValue: FetchedValue?){
        try {
            spanProbe?.apply {
                fetchedValue?.also {
                    setAttribute(mapOf("bizdata" to it.bizData,"fileinfo" to it.fileInfo.map { value->value.toMap() }))
                }
                setAttribute("key",actionBean.key)
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }
}
