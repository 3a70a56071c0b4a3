/*
 * Handles the result of an add request from the detail screen. Both paths dismiss the progress
 * indicator first. Success then opens the support screen in add mode, and failure shows an
 * exception alert on the activity.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.person.PersonDescri
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.utils.CompletionCallback

class AddCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<PersonDescri> {
    override fun successHandler(result: PersonDescri) {
        activity.closeProgress()
        activity.startSupportActivity(null, null, "TYPE_ADD", NewPersonHandler.NULL)
    }

    override fun failHandler(e: Exception) {
        activity.closeProgress()
        activity.showExceptionAlert(e)
    }
}
