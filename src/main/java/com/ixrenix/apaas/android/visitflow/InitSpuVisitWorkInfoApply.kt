/*
 * Applies a finished visit-work load to the page. Each returned row becomes a VisitWorkModel, the
 * page stores the array and renders its visit button, and the progress dialog is closed.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.android.visitflow.model.VisitWorkModel
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

internal class InitSpuVisitWorkInfoApply(
  private val result: ArrayList<Map<String, String>>,
  private val page: VisitStoreDetailPage
) {
  fun run() {
    val visitWorkModels: List<VisitWorkModel> = result.map {
      VisitWorkModel(it)
    }
    page.visitWorkModels = visitWorkModels.toTypedArray()
    page.renderVisitButton()
    // The dialog is closed only when the page still has an activity, the same check used before
    // opening it.
    if (page.activity != null) {
      ProgressDialog.Continue.close()
    }
  }
}
