/*
 * Stores the transfer member tree on the activity and replaces its person list with the converted
 * selections, synchronously on the calling thread, then hides progress.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.util.Log
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil

/**
 * 转交人员信息的回调处理
 */
internal class TransPersonsHandler(private val activity: DetailSupportActivity,
                                   private val result: MemberTree) {
    fun execute() {
        activity.originPersonData = result
        // Cleared first so the list is replaced, unlike the added-persons handler, which appends.
        activity.personList.clear()
        val list = TreeViewDataUtil.convertSelections(result)
        activity.isTree = true
        activity.personList.addAll(list)
        Log.d(activity.TAG, "convert person tree done")
        activity.closeProgress()
    }
}
