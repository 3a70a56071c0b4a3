/*
 * Handles the last-visit-store result. On the UI thread it passes the returned map to
 * quick.visitLast, then closes the progress dialog whether or not that call threw.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

class LastVisitStoreCallback(private val quick: VisitQuick) : SpuCoreControll.SpuLastVisitStoreCallBack {
    override fun onSuccess(objects: Map<String, Any>) {
        // If the activity is already gone, nothing runs and the dialog is left as it is.
        quick.activityAlive()?.let { activity ->
            activity.runOnUiThread {
                try {
                    quick.visitLast(activity, objects)
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    // Liveness is checked again after visitLast, before the dialog is closed.
                    quick.activityAlive()?.runOnUiThread {
                        ProgressDialog.Continue.close()
                    }
                }
            }
        }
    }
}

internal fun parseLastVisitCallBack(quick: VisitQuick) = LastVisitStoreCallback(quick)
