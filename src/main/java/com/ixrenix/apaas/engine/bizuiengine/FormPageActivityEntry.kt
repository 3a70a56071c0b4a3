/*
 * Starts the activity for a form page, found by page code or by page name in the UIForm index. The
 * caller's parameters are wrapped under a __linkparam key and a title is chosen. With a group, the
 * NavParam is parked in an in-memory cache under a unique key that is put into the Intent, and the
 * grouped startActivity extension launches it. Without one, FormPageNavHelper's builder starts the
 * activity. getAndClearParam returns a parked entry once and removes it.
 */
package com.ixrenix.apaas.engine.bizuiengine

import android.app.Activity
import android.content.Intent

import com.ixrenix.apaas.engine.bizuiengine.category.PageGroupInfo
import com.ixrenix.apaas.engine.bizuiengine.exception.PageNotFoundException
import com.ixrenix.apaas.engine.persistence.UIForm
import com.ixrenix.apaas.servicese.flyeye.extension.startActivity

import java.util.UUID

object FormPageActivityEntry {

    /**
     * Keys are the page code plus a random UUID, so repeated launches of one page never share an
     * entry. An entry stays here until getAndClearParam takes it.
     */
    private val paramCache: MutableMap<String, FormPageNavHelper.NavParam> = mutableMapOf()

    @JvmOverloads
    fun start(
        activity: Activity,
        pageCode: String,
        params: Map<String, Any>? = null,
        pageGroupInfo: PageGroupInfo? = null
    ) {
        val index = UIForm.getPageIndex(pageCode) ?: throw PageNotFoundException(pageCode)
        val param = params ?: mapOf()

        // For example, params {id:1} becomes {__linkparam:{id:1}}. Params that already hold
        // __linkparam pass through unchanged, and null params give an empty map.
        val linkParam: Map<String, Any> = if (params != null && !params.containsKey("__linkparam")) {
            mutableMapOf("__linkparam" to params)
        } else {
            param
        }

        // 目标页面
        val page = PageTypeFactory.formPageActivity(index.pageType)
        // A title param whose string form is non-empty wins over the index title.
        val title = if (params != null && params["title"] != null && params["title"].toString().isNotEmpty()) {
            params["title"].toString()
        } else {
            index.title
        }
        pageGroupInfo?.apply {
            val navParam = FormPageNavHelper.NavParam(pageCode, title, index.pageType, linkParam)
            val intent = Intent(activity, page)
            val navParamCode = "$pageCode-${UUID.randomUUID()}"
            intent.putExtra(FormPageNavHelper.navParamCode, navParamCode)
            setParam(navParamCode, navParam)

            activity.startActivity(
                intent, 
                groupId,
                this.pageCode,
                pageName,
                "",
                pageCode,
                title,
                "",
                linkParam
            )

        } ?: run {
            FormPageNavHelper.BuildParam(pageCode).setTitle(title).setPageType(index.pageType)
                .setParam(linkParam)
                .startActivity(activity, page)
        }
    }

    fun startByPageName(
        activity: Activity,
        pageName: String,
        params: Map<String, Any>? = null,
        pageGroupInfo: PageGroupInfo? = null
    ) {
        val pageCode =
            UIForm.getPageCode(pageName) ?: throw PageNotFoundException(pageName)
        start(activity, pageCode, params, pageGroupInfo)
    }

    private fun setParam(navParamCode: String, navParam: FormPageNavHelper.NavParam) {
        paramCache[navParamCode] = navParam
    }

    fun getAndClearParam(navParamCode: String): FormPageNavHelper.NavParam? {
        return paramCache.remove(navParamCode)
    }

}
