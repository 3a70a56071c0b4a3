/*
 * Stores the picked copy-to member tree on the activity and converts it to selections, then on the
 * main thread appends them to the copy-to list, hides progress and opens the copy-to dialog.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 选择抄送对象的回调处理
 */
internal class CopyToUsersSuccessHandler(
        private val activity: DetailSupportActivity,
        private val result: MemberTree
) {
    fun execute() {
        activity.originCopyToList = result
        //convert copy to person data and refresh adapter
        val list = TreeViewDataUtil.convertSelections(result)
        // The list is appended before the dialog is opened.
        GlobalScope.launch(Dispatchers.Main) {
            activity.copyToList.addAll(list)
            activity.closeProgress()
            activity.showCopyToDialog()
        }
    }
}
