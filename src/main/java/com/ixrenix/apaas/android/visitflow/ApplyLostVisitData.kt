/*
 * Finishes a lost-visit load. It closes the progress dialog if the activity is alive, stores the
 * fetched rows in shared VisitWorkNavigation state, then calls next.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlin.Unit

private class ApplyLostVisitData(
    private val quick: VisitQuick,
    private val result2: ArrayList<Map<String, String>>,
    private val next :()->Unit) {

    fun run() {
        quick.activityAlive()?.run {
            ProgressDialog.Continue.close()

        }

        // An empty result is stored as null, not as an empty list, so readers of
        // visitConfigInfoCopy get null when no rows came back.
        if (result2.isNotEmpty()) {
            VisitWorkNavigation.visitConfigInfoCopy = result2
        } else {
            VisitWorkNavigation.visitConfigInfoCopy = null
        }

        next()
    }
}

internal fun finishLostVisitData(quick: VisitQuick, result: ArrayList<Map<String, String>>, next: () -> Unit) =
    ApplyLostVisitData(quick, result, next).run()
