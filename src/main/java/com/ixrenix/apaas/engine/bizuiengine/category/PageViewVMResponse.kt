/*
 * PageViewVMResponse adapts a FormPage2, reached through Callback, to FormViewModelCallback, and
 * most overrides just read from or delegate to that page. execEvent may remap the event's handler
 * ID from the triggering form view model before the page runs the event. The required-only switch
 * state is read from a root sub-VM and applied to every root sub-VM. Page cache entries are
 * MemoryVM items stored in the page's dataVMSet.
 */
package com.ixrenix.apaas.engine.bizuiengine.category

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.bizuiengine.FormViewModelCallback
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.base.component.vm.firstMemoryVM
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser

class PageViewVMResponse(val callback: Callback) : FormViewModelCallback {
    /**
     * Each member reads callback.formPage again on every call, so whichever page the callback
     * returns at that moment is the one used.
     */
    interface Callback {
        val formPage: FormPage2
    }

    override fun getActivity(): Activity? =
        callback.formPage.activity

    override fun getPageBean(): PageBean =
        callback.formPage.pageBean

    override fun getNavigationParam(): Map<String, Any?> =
        callback.formPage.navigationParams ?: emptyMap()

    override fun execEvent(
        eventContext: EventContext,
        completionCallback: EventCompletionCallback?
    ) {
        val formPage = callback.formPage
        // The handler ID is replaced only when all of these hold: there is a trigger ctrl code, a
        // form view model exists for it, it has an event for the current handler ID, and that
        // event's handler is non-null; otherwise the context reaches the page unchanged. For
        // example, handler "onClick" mapped to handler "h1" makes the page run "h1".
        val id = eventContext.getTriggerCtrlCode()
        if (id != null) {
            val fvm = formPage.uiSet.allViewModels.firstFormViewModel(id)
            if (fvm != null) {
                val eventBean = fvm.getEvent(eventContext.getHandlerID())
                if (eventBean != null) {
                    val handler = eventBean.handler
                    if (handler != null) {
                        eventContext.setHandlerID(handler)
                    }
                }
            }
        }

        formPage.executeEvent(eventContext, completionCallback)
    }

    override val requiredViewStatus: Boolean get() {
        val rootVM = callback.formPage.uiSet.rootViewModel
        val switcherVM = if (rootVM != null) {
            // Only the root's direct sub-VMs are searched, and the first one typed
            // "showRequireSwitch" wins. The status is true only when its "onlyShowRequire"
            // property equals "1"; a missing root or switcher gives false.
            rootVM.getSubVMs()?.firstOrNull { it.getType() == "showRequireSwitch" }
        } else {
            null
        }
        return if (switcherVM != null) {
            switcherVM.getProperty("onlyShowRequire") == "1"
        } else {
            false
        }
    }

    override fun changeRequiredViewStatus(visible: Boolean) {
        val page = callback.formPage
        page.uiSet.rootViewModel?.getSubVMs()?.forEach {
            it.visibleByShowRequireOnly(visible)
        }
        // This runs after the loop, so the dirty mark covers every visibility change made above.
        page.uiSet.rootViewModel?.rootLayout?.markChildNodesDirty()
    }

    override fun setPageCache(key: String, value: Any?) {
        // The lambda returns null after updating an existing MemoryVM in place, and returns a new
        // MemoryVM(key, value) only when the key has none.
        callback.formPage.dataVMSet.writeVM {
            val memoryVM = it.firstMemoryVM(key)
            if (memoryVM != null) {
                memoryVM.updateValue(value)
                null
            } else {
                MemoryVM(key, value)
            }
        }
    }

    override fun getPageCache(key: String): Any? {
        return callback.formPage.dataVMSet.readVM {
            val memoryVM = it.firstMemoryVM(key)
            // A missing key and a stored null both yield null, so callers cannot tell them apart.
            memoryVM?.fetchValue()
        }
    }

    override fun getPageDataVMSet(): Any {
        return callback.formPage.dataVMSet
    }

    /**
     * Any exception thrown by the parser propagates to the caller.
     */
    @Throws(Exception::class)
    override fun parseLogicExpression(expression: String): String {
        return LogicExpressionParser.parser2(callback.formPage.uiFlyCodePage, expression)
    }

    override fun getPageCacheOperation(): PageCacheOperation {
        return callback.formPage.cacheOperation
    }

    override val pageProbeManager: Any
        get() = callback.formPage.pageProbeManager

    override fun onLoadComplete(completionCallback: () -> Unit) {
        callback.formPage.onLoadComplete(completionCallback)
    }
}
