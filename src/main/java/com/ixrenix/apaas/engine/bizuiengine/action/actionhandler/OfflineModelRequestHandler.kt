/*
 * Refreshes the offline data for the configured model names on a background thread while a
 * progress dialog is shown. An `AsyncActionResult` is returned to the caller at once. When the
 * update finishes, the main thread closes the dialog and notifies the result with true on success
 * or false on failure.
 */
package com.ixrenix.apaas.engine.bizuiengine.action.actionhandler

import android.app.Activity
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.base.component.context.EventContext
import com.ixrenix.apaas.engine.bizuiengine.action.ActionResult
import com.ixrenix.apaas.engine.bizuiengine.action.AsyncActionResult
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.OfflineModelRequestBean
import com.ixrenix.apaas.engine.bizuiengine.page.FormPage2
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.Dispatcher
import com.ixrenix.apaas.widget.progressdialog.ProgressDialog

internal class OfflineModelRequestHandler : ActionHandler() {
    override fun exceHandler(
        activity: Activity,
        formPage: FormPage2,
        eventContext: EventContext,
        actionBean: ActionBean
    ): ActionResult {
        actionBean as OfflineModelRequestBean
        val actionCallback = AsyncActionResult()
        val modeNames = actionBean.modelNames
        ProgressDialog.Continue.open(activity, "刷新中，请稍候")
        Dispatcher.thread {
            try {
                OfflineData.updateOfflineDataByNames(modeNames)
                // The dialog is closed and the result notified on the main thread, because both
                // touch UI-bound state.
                Dispatcher.main {
                    ProgressDialog.Continue.close()
                    actionCallback.nofityResult(true)
                }
            } catch (exception: Exception) {
                // On failure the error is logged and the dialog is still closed, so it never stays
                // open after an exception.
                exception.printStackTraceAndLog()
                Dispatcher.main {
                    ProgressDialog.Continue.close()
                    actionCallback.nofityResult(false)
                }
            }
        }
        return actionCallback
    }
}
