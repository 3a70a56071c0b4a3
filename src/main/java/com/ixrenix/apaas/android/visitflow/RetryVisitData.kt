/*
 * Failure path of the visit-work load. It closes the progress dialog while the activity lives,
 * then has quick show a retry dialog with next.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlin.Unit

private class RetryVisitData(private val quick: VisitQuick, private val next: () -> Unit) {

    fun run() {
        quick.activityAlive()?.run {
            ProgressDialog.Continue.close()
        }
        // The retry dialog is requested even when the activity is gone. Only the dialog close
        // depends on liveness.
        quick.showRetryDialog(false,next)
    }
}

internal fun failVisitData(quick: VisitQuick, next: () -> Unit) = RetryVisitData(quick, next).run()
