/*
 * Copies a page's navigation parameters into its data view models and, depending on a page-status
 * memory value, switches the view tree to read-only compact display. exceHandler records the
 * parameters on the span probe and writes them through ValueUpdater under write access to the data
 * set. It then reads the "__pagestatus" MemoryVM and, for one value, walks the root view model and
 * its children through setVmMode.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.ValueUpdater
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.ReceiveLinkBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

class ReceiveLinkHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as ReceiveLinkBean
        val navigationParams: Map<String, Any>? = formPage.navigationParams
        // Null or empty parameters still get a probe entry, recorded as an empty map, but skip the
        // write and the status check, and the action still succeeds.
        if (navigationParams.isNullOrEmpty()) {
            recordProbe(formPage, actionBean, navigationParams)
            return ActionResult(ActionResult.Type.YES)
        }
        recordProbe(formPage, actionBean, navigationParams)
        // The parameters are written before the status lookup below, so a "__pagestatus" value set
        // from them is the one that is read.
        formPage.dataVMSet.writeVM {
            ValueUpdater.updateSetterValue(
                formPage.formID,
                it,
                SetterMixture(eventContext, actionBean.getParam()),
                navigationParams
            )
        }
        (formPage.dataVMSet.readVM { it.find { vm -> vm is MemoryVM && vm.name == "__pagestatus" } } as? MemoryVM)?.fetchValue()?.let { pageStatus ->
            when (pageStatus as? String) {
                "3" -> {
                    // Only the string "3" changes the UI: the root is marked read-only with "1"
                    // and compact mode is applied. A missing status VM or a non-string value
                    // leaves the page as it is.
                    setReadOnly(formPage, true)
                    setCompactMode(formPage)
                }
                "2" -> {

                }
                "1" -> {

                }
            }
        }
        return ActionResult(ActionResult.Type.YES)
    }

    private fun setReadOnly(formPage: FormPage2, readonly: Boolean) {
        formPage.uiSet.rootViewModel?.setReadonly(if (readonly) "1" else "0")
    }

    private fun setCompactMode(formPage: FormPage2) {
        formPage.uiSet.rootViewModel?.let { vm -> setVmMode(vm, "compact") }
    }

    private fun setVmMode(vm: FormViewModel, mode: String) {
        // Only nodes with no mode yet are changed, and recursion stops at any child that already
        // has one, so that child's whole subtree keeps its modes; if the root already has a mode,
        // nothing changes.
        if (vm.mode.isEmpty()) {
            vm.mode = mode
            vm.childNodes.forEach {
                if (it.mode.isEmpty()) {
                    setVmMode(it, mode)
                }
            }
        }
    }

    private fun recordProbe(formPage: FormPage2, actionBean: ActionBean, params: Map<String, Any?>?) {
        // A null spanProbe skips recording, and any exception is printed and swallowed, so probing
        // cannot fail the action.
        try {
            spanProbe?.setAttribute(mutableMapOf("params" to (params ?: mapOf<String, Any?>())))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
