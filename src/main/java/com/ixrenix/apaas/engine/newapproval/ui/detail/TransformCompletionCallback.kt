/*
 * Reacts to a successful transform request by opening the support screen in transform mode.
 * Failures take the CompletionCallback default.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback

class TransformCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<ProcessDetail> {
    override fun successHandler(result: ProcessDetail) {
        activity.startSupportActivity(null, null, "TYPE_TRANSFORM", NewPersonHandler.NULL)
    }
}
