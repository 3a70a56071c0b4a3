/*
 * Opens the progress dialog on the page's activity before visit-work info loads, and does nothing
 * when the page has no activity.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

internal class InitSpuVisitWorkInfoOpenProgress(
  private val page: VisitStoreDetailPage
) {
  fun run() {
    if (page.activity != null) {
      ProgressDialog.Continue.open(page.activity!!, "请稍候")
    }
  }
}
