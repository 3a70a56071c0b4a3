/*
 * Reacts to a successful abort request from the detail screen by opening the support screen in
 * abort mode. It overrides no failHandler, so failures take the CompletionCallback default.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback

class AbortCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<ProcessDetail> {
    override fun successHandler(result: ProcessDetail) {
        activity.startSupportActivity(null, null, "TYPE_ABORT", NewPersonHandler.NULL)
    }
}
