/*
 * Holds the two sides of sharing. The first callback, on the detail screen, opens the support
 * screen in share mode with the MULTI handler. The second, on the support screen, reports the
 * share's outcome and leaves the screen when it succeeds.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.detail.ProcessDetail
import com.ixrenix.apaas.engine.newapproval.step.NewPersonHandler
import com.ixrenix.apaas.utils.CompletionCallback
import android.app.Activity
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.showToast

class ShareCompletionCallback(
    private val activity: DetailActivity,
) : CompletionCallback<ProcessDetail> {
    override fun successHandler(result: ProcessDetail) {
        activity.startSupportActivity(null, null, "TYPE_SHARE", NewPersonHandler.MULTI)
    }
}

class ShareSupportCompletionCallback(private val activity: DetailSupportActivity) : CompletionCallback<String> {

    override fun successHandler(result: String) {
        activity.showToast("已完成分享")
        activity.closeProgress()
        GlobalObservable.postUpdate(RefreshTodoList.observerKey)
        if (!activity.finishToActivity("ApprovalTodoListActivity")) {
            activity.setResult(Activity.RESULT_OK)
            activity.finishActivity()
        }
    }

    /**
     * Failure only closes progress and shows a toast, so the support screen stays open.
     */
    override fun failHandler(e: Exception) {
        activity.closeProgress()
        activity.showToast("分享失败")
    }

}
