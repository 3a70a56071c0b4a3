/*
 * Handles the result of a reject action. Both outcomes close the progress indicator first. The
 * returned person description then goes to handleOnPerson tagged REJECT, or the exception is shown
 * as an alert.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.ApprovalOptions
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback

class RejectCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<PersonDescri> {
    override fun successHandler(result: PersonDescri) {
        activity.closeProgress()
        activity.handleOnPerson(result, ApprovalOptions.REJECT)
    }

    override fun failHandler(e: Exception) {
        activity.closeProgress()
        activity.showExceptionAlert(e)

    }
}
