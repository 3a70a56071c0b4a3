/*
 * Receives a store's last-visit data from SpuCoreControll and passes it to page.visitLast on the
 * activity's UI thread.
 */
package com.ixrenix.apaas.android.visitflow

import android.app.Activity

import com.ixrenix.apaas.widget.progressdialog.ProgressDialog
import com.ixrenix.smart.engine.web.corecontroll.SpuCoreControll

internal class ParseLastVisitCallback(
  private val activity: Activity,
  private val page: VisitStoreDetailPage
) : SpuCoreControll.SpuLastVisitStoreCallBack {
  override fun onSuccess(objects: Map<String, Any>) {
    activity.runOnUiThread {
      try {
        page.visitLast(activity, objects)
      } catch (e: Exception) {
        e.printStackTrace()
      } finally {
        // The finally block closes the progress dialog whether visitLast returned or threw, and an
        // exception is only printed.
        page.activity!!.runOnUiThread { ProgressDialog.Continue.close() }
      }
    }
  }
}
