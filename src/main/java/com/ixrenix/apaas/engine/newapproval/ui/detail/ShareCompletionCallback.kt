package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback

class ShareCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<ProcessDetail> {
    /**
     * Result is ignored; success just opens the support screen in share mode with
     * NewPersonHandler.MULTI.
     */
    override fun successHandler(result: ProcessDetail) {
        activity.startSupportActivity(null, null, "TYPE_SHARE", NewPersonHandler.MULTI)
    }
}
