/*
 * Opens the progress dialog with a waiting message before visit-work data loads. It is skipped
 * when the activity is no longer alive.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

private class OpenVisitLoading(private val quick: VisitQuick) {


    fun run() {
        quick.activityAlive()?.let {
            ProgressDialog.Continue.open(it, "请稍候")
        }
    }

}

/**
 * finishVisitData or failVisitData closes it.
 */
internal fun prepareVisitData(quick: VisitQuick) = OpenVisitLoading(quick).run()
