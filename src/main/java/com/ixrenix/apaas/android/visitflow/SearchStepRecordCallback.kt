/*
 * Turns the visit-record callback of SpuCoreControll into a resumed coroutine. The progress dialog
 * is closed on the UI thread first. The list is then handed to the waiting continuation, unless
 * the first entry carries an "error" key, in which case the continuation is never resumed.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class SearchStepRecordCallback(private val activity: Activity?,
                               private val continuation: CancellableContinuation<ArrayList<Map<String, String>>>):
    SpuCoreControll.SpuVisitRecordCallBack {
    override fun onSuccess(objects: ArrayList<Map<String, String>>) {
        // When activity is null, this call does not close the dialog.
        activity?.runOnUiThread {
            ProgressDialog.Continue.close()
        }
        // An empty list counts as success and resumes the coroutine with that empty list.
        if (objects.size != 0 && objects[0].containsKey("error")) {
            // 返回错误时不恢复协程

        } else {
            continuation.resume(objects)
        }
    }

}
