/*
 * Converts the chosen member tree into selections and appends them to the activity's person list,
 * flagging tree mode and hiding progress.
 */
package com.ixrenix.apaas.engine.newapproval.ui.detail

import android.util.Log
import com.ixrenix.apaas.engine.newapproval.model.person.MemberTree
import com.ixrenix.apaas.engine.newapproval.ui.TreeViewDataUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * 加签信息的回调处理
 */
internal class AddedPersonsHandler(private val result: MemberTree, private val activity: DetailSupportActivity) {
    fun execute() {
        val list = TreeViewDataUtil.convertSelections(result)
        activity.isTree = true
        // Conversion and the isTree flag happen on the calling thread; only the append and the
        // progress close are posted to the main thread.
        GlobalScope.launch(Dispatchers.Main) {
            activity.personList.addAll(list)
            Log.d(activity.TAG, "convert added person tree done")
            activity.closeProgress()
        }
    }
}
