/*
 * Contract a host page provides to form view models: logic-expression evaluation, event execution
 * with an optional completion callback, navigation parameters, a keyed page cache, the Activity
 * and the page bean. Some members have defaults: required-view status false, probe manager null,
 * the rest no-ops.
 */
package com.ixrenix.apaas.base.component.bizuiengine

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext

interface FormViewModelCallback {

    /**
     * Implementations may throw, so callers must handle failure.
     */
    @Throws(Exception::class)
    fun parseLogicExpression(expression: String): String

    /**
     * The default body never invokes completionCallback, so callers relying on it need an
     * override.
     */
    fun onLoadComplete(completionCallback: () -> Unit) {}

    fun execEvent(eventContext: EventContext, completionCallback: EventCompletionCallback?)

    /**
     * 获取应用导航参数
     */
    fun getNavigationParam(): Map<String, Any?>

    /**
     * 获取页面缓存
     */
    fun getPageCache(key: String): Any?

    /**
     * 设置页面缓存
     */
    fun setPageCache(key: String, value: Any?)

    /**
     * 获取Activity
     */
    fun getActivity(): Activity?

    /**
     * 获取[PageBean]
     */
    fun getPageBean(): PageBean

    fun getPageDataVMSet(): Any?

    fun getPageCacheOperation(): Any?

    val requiredViewStatus: Boolean
        get() = false
    /**
     * The default ignores visible, leaving requiredViewStatus at its default false.
     */
    fun changeRequiredViewStatus(visible: Boolean) {}

    val pageProbeManager: Any?
        get() = null

}
