/*
 * Navigates from the current page to a target page code, first evaluating that code when it is a
 * logic expression. Codes prefixed with "native:" open a native screen, and all other codes open a
 * dynamic form page. In both cases the link parameters come from the link's getter configuration,
 * plus a "title" entry when the link has one. Each navigation is recorded on the tracing span.
 * With mode "replace_app", the current activity is finished after the new one has been started.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.os.Bundle
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FormPageActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.LinkBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.engine.persistence.UIForm

internal class LinkHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as LinkBean
        val url = actionBean.pageCode
        // A null or empty page code skips navigation entirely, yet the action still reports YES.
        if (!url.isNullOrEmpty()) {
            val pageCode = if (LogicExpressionParser.isLogicExpression(url))
                LogicExpressionParser.parser2(formPage.uiFlyCodePage, url)
            else
                url
            if (pageCode.startsWith("native:")) { //原生页面
                loadNativeController(activity, formPage, eventContext, actionBean, pageCode)
            } else { //普通动态页面
                loadNormalPage(activity, formPage, eventContext, actionBean, pageCode)
            }
            // `finish` runs only after the start call, so the target activity has already been
            // requested before the current one closes.
            if (actionBean.mode == "replace_app") {
                activity.finish()
            }
        }
        return ActionResult(ActionResult.Type.YES)
    }

    private fun getLinkParam(
        formPage: FormPage2,
        eventContext: EventContext,
        linkBean: LinkBean
    ): Map<String, Any> {
        // Resolves the link's param getters against the page's view models inside `readVM`, in the
        // context of this event. A non-blank title is then merged in under the key "title".
        val value = formPage.dataVMSet.readVM {
            ValueFetcher.fetchGetterValue(
                formPage.uiFlyCodePage,
                it,
                GetterMixture(eventContext, linkBean.param)
            )
        }
        if (linkBean.title.isNotBlank()) {
            value.appendBizData(mapOf("title" to linkBean.title))
        }
        return value.bizData
    }

    /**
     * 加载原生页面
     */
    private fun loadNativeController(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        linkBean: LinkBean,
        pageCode: String
    ) {
        val params = getLinkParam(formPage, eventContext, linkBean)
        val bundle = Bundle()
        // The `Bundle` only carries String values; the full map, including non-string values, is
        // passed to the native entry alongside it.
        params.forEach { entry ->
            if (entry.value is String) {
                bundle.putString(entry.key, entry.value as String)
            }
        }
        recordLink(formPage, linkBean, params, pageCode)
        NativeActivityEntry.start(activity, pageCode, bundle, params)
    }

    /**
     * 加载普通页面
     */
    private fun loadNormalPage(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        linkBean: LinkBean,
        pageCode: String
    ) {
        // `toMutableMap` hands the form page a separate mutable copy of the resolved parameters,
        // together with the current page's probe group info.
        val params = getLinkParam(formPage, eventContext, linkBean).toMutableMap()
        recordLink(formPage, linkBean, params, pageCode)
        FormPageActivityEntry.start(activity, pageCode, params, formPage.pageProbeManager.groupInfo)
    }

    private fun recordLink(
        formPage: FormPage2,
        actionBean: LinkBean,
        params: Map<String, Any>,
        toPageCode: String
    ) {
        // Tracing errors are printed and swallowed, so navigation proceeds even if recording
        // fails.
        try {
            spanProbe?.apply {
                // A target code with no page index is recorded with an empty page name.
                val toPageName = UIForm.getPageIndex(toPageCode)?.title ?: ""
                val data =
                    mutableMapOf<String, Any>("params" to params, "topagecode" to toPageCode, "topagename" to toPageName)
                setAttribute(data)
                addEvent("link", data)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
