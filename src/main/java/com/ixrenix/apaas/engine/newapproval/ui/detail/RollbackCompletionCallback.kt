/*
 * Handles the result of a rollback request. Success closes progress and opens the support screen
 * in rollback mode.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback

class RollbackCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<ProcessDetail> {
    override fun successHandler(result: ProcessDetail) {
        activity.closeProgress()
        activity.startSupportActivity(null, null, "TYPE_ROLLBACK", NewPersonHandler.NULL)
    }

    override fun failHandler(e: Exception) {
        // The base failure handling runs before the progress indicator is closed, which is the
        // reverse of the order used by the sibling callbacks.
        super.failHandler(e)
        activity.closeProgress()
    }
}
