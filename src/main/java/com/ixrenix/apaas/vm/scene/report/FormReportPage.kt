/*
 * Extends a form page so that, before it runs, it fetches the report fragments for every report
 * descriptor in its ReportPageBean and merges them into that bean. The request runs on a
 * background thread behind a progress dialog. Back on the main thread the dialog is closed, the
 * response's "protocols" array goes to ReportPageBean.modifyPage, and completionCallback is then
 * called. Errors are only printed, so the page still proceeds.
 */
package com.ixrenix.apaas.vm.scene.report

import com.google.gson.JsonArray
import com.ixrenix.apaas.engine.bizuiengine.activity.FormPageActivity2
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.service.business.ReportAPIRequest
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.vm.scene.report.bean.ReportPageBean
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

class FormReportPage(pageBean: ReportPageBean) : FormPage2(pageBean) {
    val reportPageBean: ReportPageBean
        get() = this.pageBean as ReportPageBean

    override fun pageWillRunAfterBinding(completionCallback: () -> Unit) {
        val activity = pageCallback.getActivity() as? FormPageActivity2
        // A host that is not FormPageActivity2 skips loading, so modifyPage is never called.
        if (activity == null) {
            completionCallback()
            return
        }
        val reportDescList = reportPageBean.reportDescList
        val reportDescCodes = ArrayList<String>(reportDescList.size)
        for (desc in reportDescList) {
            reportDescCodes.add(desc.descCode)
        }
        ProgressDialog.Continue.open(activity, "加载中，请稍候")
        val page = page@ this
        Dispatcher.thread {
            try {
                val response = ReportAPIRequest.getReportFragments(page.taskRequest, reportDescCodes.toTypedArray<String>())
                val responseObject = response.dataAsJson().asJsonObject
                Dispatcher.main{
                    ProgressDialog.Continue.close()
                    try {
                        val reportFragment = responseObject.get("protocols").asJsonArray
                        page.constructViewModel(reportFragment)
                    } catch (e1: Exception) {
                        e1.printStackTrace()
                    }finally {
                        // The finally block runs the callback even if modifyPage throws.
                        completionCallback()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // A failed request also closes the dialog and continues without merging.
                Dispatcher.main{
                    ProgressDialog.Continue.close()
                    completionCallback()
                }
            }
        }
    }

    @Throws(Exception::class)
    private fun constructViewModel(reportFragment: JsonArray) {
        this.reportPageBean.modifyPage(reportFragment)
    }
}
