/*
 * Applies a successful visit-work load. Each row map is wrapped in a VisitWorkModel and stored on
 * quick, the progress dialog is closed while the activity lives, then next is called.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import kotlin.Unit

private class ApplyVisitData(
    private val result1: java.util.ArrayList<Map<String, String>>,
    private val quick: VisitQuick,
    private val next: () -> Unit,
) {
    fun run() {
        // One model per row, in list order. It is set before next runs, so next can read
        // quick.visitWorkModels.
        quick.visitWorkModels = result1.map {
            VisitWorkModel(it)
        }.toTypedArray()

        quick.activityAlive()?.run {
            ProgressDialog.Continue.close()

        }
        next()
    }
}

internal fun finishVisitData(result: ArrayList<Map<String, String>>, quick: VisitQuick, next: () -> Unit) =
    ApplyVisitData(result, quick, next).run()
