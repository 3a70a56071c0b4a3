package com.ixrenix.apaas.engine.newapproval

import com.ixrenix.apaas.base.component.bizuiengine.EventCompletionCallback
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.FetchedValue
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2

/* The same form-page helpers as the first approval module's, in this module's package. */

fun setViewModel(page: FormPage2, code: String, property: String, value: String) =
    com.ixrenix.apaas.engine.approval.setViewModel(page, code, property, value)

fun findButtonHandlerEventCode(page: FormPage2, code: String): String =
    com.ixrenix.apaas.engine.approval.findButtonHandlerEventCode(page, code)

fun prepareExceASubmitAction(page: FormPage2, code: String, validate: Boolean = true): Pair<Boolean, FetchedValue> =
    com.ixrenix.apaas.engine.approval.prepareExceASubmitAction(page, code, validate)

/** Runs the event without its return and datasubmit actions: the flow has sent the data. */
fun executeEventExceptLogicCode(page: FormPage2, context: EventContext, callback: EventCompletionCallback) =
    com.ixrenix.apaas.engine.approval.executeEventExceptLogicCode(page, context, null, callback)
