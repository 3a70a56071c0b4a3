package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.app.Activity
import com.ixrenix.apaas.engine.newapproval.ui.todo.RefreshTodoList
import com.ixrenix.apaas.utils.CompletionCallback
import com.ixrenix.apaas.utils.GlobalObservable
import com.ixrenix.apaas.widget.showToast

class ShareCompletionCallback(private val activity: DetailSupportActivity) : CompletionCallback<String> {

    override fun successHandler(result: String) {
        activity.showToast("已完成分享")
        activity.closeProgress()
        GlobalObservable.postUpdate(RefreshTodoList.observerKey)
        if (!activity.finishToActivity("ApprovalTodoListActivity")) {
            activity.setResult(Activity.RESULT_OK)
            activity.finishActivity()
        }
    }

    override fun failHandler(e: Exception) {
        activity.closeProgress()
        activity.showToast("分享失败")
    }

}
