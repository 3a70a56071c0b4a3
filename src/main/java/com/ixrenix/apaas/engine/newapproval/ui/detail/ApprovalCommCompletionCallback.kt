/*
 * On success, opens ApprovalCommActivity for a result, passing the detail screen's viewModelKey
 * under DetailSupportActivity.ID_TAG.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.content.Intent
import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.ui.comm.ApprovalCommActivity
import com.ixrenix.apaas.utils.CompletionCallback

class ApprovalCommCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<ProcessDetail> {
    override fun successHandler(result: ProcessDetail) {
        val intent = Intent(activity, ApprovalCommActivity::class.java)
        intent.putExtra(DetailSupportActivity.ID_TAG, activity.viewModelKey)
        // Request code 1012 is the value the detail activity's onActivityResult must match to
        // recognise this launch.
        activity.startActivityForResult(intent, 1012)
    }
}
