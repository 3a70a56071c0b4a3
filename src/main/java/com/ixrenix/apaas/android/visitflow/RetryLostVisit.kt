/*
 * On a failed lost-visit load, closes the progress dialog if the activity is alive, then asks
 * quick to show a retry dialog that carries next.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlin.Unit

private class RetryLostVisit(private val quick: VisitQuick, private val next: () -> Unit) {

    fun run() {
        if (quick.activityAlive() != null){
            ProgressDialog.Continue.close()
        }

        // The true flag is what sets this apart from failVisitData, which passes false.
        quick.showRetryDialog(true,next)
    }
}

internal fun failLostVisitData(quick: VisitQuick, next: () -> Unit) = RetryLostVisit(quick, next).run()
