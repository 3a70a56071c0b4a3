package com.ixrenix.apaas.engine.approval

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.base.component.vm.firstViewVM
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.ValueFetcher
import com.ixrenix.apaas.engine.bizuiengine.ValueValidator
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataSubmitBean
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/*
 * The approval screens embed the flow's form page: its submit button's event holds the datasubmit
 * action whose values go with the flow, and the rest of that event runs after the flow is sent.
 */

/** Sets a property ("hidden", "readonly" …) of the control with the code. */
fun setViewModel(page: FormPage2, code: String, property: String, value: String) {
    (page.dataVMSet.unsafeStore.firstViewVM(code) as? FormViewModel)?.setProperty(property, value)
}

/** The handler (event code) that the button with the code runs when clicked; "" when none. */
fun findButtonHandlerEventCode(page: FormPage2, code: String): String =
    (page.dataVMSet.unsafeStore.firstViewVM(code) as? FormViewModel)?.getEvent("onclicked")?.handler ?: ""

private fun buttonEvent(page: FormPage2, code: String) =
    findButtonHandlerEventCode(page, code).let { id -> page.pageBean.handlers?.find { it.code == id } }

/** Checks (unless validate is false) and reads the values of the button's datasubmit action (a ConstrainException when a check fails). */
@JvmOverloads
fun prepareExceASubmitAction(page: FormPage2, code: String, validate: Boolean = true): Pair<Boolean, FetchedValue> {
    val submit = buttonEvent(page, code)?.actions?.firstOrNull { it is DataSubmitBean } as? DataSubmitBean
        ?: return Pair(false, FetchedValue())
    val context = EventContext(findButtonHandlerEventCode(page, code))
    val result = FetchedValue()
    page.dataVMSet.readVM { vms ->
        val getters = submit.getter.map { GetterMixture(context, it) }
        if (validate) ValueValidator.validateGettersValue(page.formID, vms, getters)
        result.appendFetchedValue(ValueFetcher.fetchGettersValue(page.uiFlyCodePage, vms, getters))
    }
    return Pair(true, result)
}

/** Runs the event without its return actions and without the datasubmit of the logic (all datasubmits when null). */
fun executeEventExceptLogicCode(page: FormPage2, context: EventContext, logicCode: String?, callback: EventCompletionCallback) {
    page.pageBean.handlers?.find { it.code == context.handlerId }?.actions?.forEach {
        if (it.type == "return" || (it is DataSubmitBean && (logicCode == null || it.logicCode == logicCode))) {
            context.addFilterAction(it.code)
        }
    }
    page.eventHandler.executeEvent(context, callback)
}
