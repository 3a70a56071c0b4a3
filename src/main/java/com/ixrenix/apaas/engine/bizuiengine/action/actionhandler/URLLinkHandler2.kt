/*
 * Opens a web page in WebBrowserActivity for a link action, appending query parameters taken from
 * the page's data to the bean's URL. Query and body getters are both evaluated through
 * getInputParams under read access to the data VMs. The query map is turned into a URL-encoded
 * query string, and the final URL is passed to the browser in the index extra.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import android.content.Intent
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.URLLinkBean2
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.servicese.webbrowser.InitKey
import com.ixrenix.apaas.servicese.webbrowser.WebBrowserActivity
import java.net.URLEncoder

class URLLinkHandler2: ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as URLLinkBean2

        val query = getInputParams(formPage, eventContext, actionBean.queryParams)
        getInputParams(formPage, eventContext, actionBean.bodyParams)

        var url = actionBean.value
        // With no query values, the bean's URL is used unchanged.
        if (query.isNotEmpty()) {
            val sb = StringBuilder()
            for ((key, value) in query) {
                // Keys and values are appended URL-encoded in their string form, and a
                // null value becomes "null"; for example, {a=1, b=x} gives "a=1&b=x&".
                sb.append(String.format("%s=%s&", URLEncoder.encode(key, "UTF-8"),
                    URLEncoder.encode(value.toString(), "UTF-8")))
            }
            // Removes the "&" left after the last pair, so "a=1&b=x&" becomes "a=1&b=x" and the
            // URL becomes "value?a=1&b=x".
            sb.deleteCharAt(sb.length - 1)
            url = String.format("%s?%s", url, sb.toString())

        }
        // The browser is started from the activity passed in; startActivity does not block, so the
        // handler returns YES right away.
        val intent = Intent(activity, WebBrowserActivity::class.java)
        intent.putExtra(InitKey.title, "")
        intent.putExtra(InitKey.index, url)
        activity.startActivity(intent)

        return ActionResult(ActionResult.Type.YES)
    }

    /**
     * Each getter is wrapped with the event context, all getters are fetched in one call under
     * read access, and only the bizData part of the collected values is returned.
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
