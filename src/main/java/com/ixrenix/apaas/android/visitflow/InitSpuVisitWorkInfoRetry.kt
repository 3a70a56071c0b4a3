/*
 * Handles a failed visit-work load by closing the progress dialog when an activity exists, then
 * always showing the page's retry dialog.
 */
package com.ixrenix.apaas.android.visitflow

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

internal class InitSpuVisitWorkInfoRetry(
  private val page: VisitStoreDetailPage
) {
  fun run() {
    if (page.activity != null) {
      ProgressDialog.Continue.close()
    }
    page.showRetryDialog()
  }
}
