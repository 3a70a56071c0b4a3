package com.ixrenix.apaas.engine.newapproval.ui.home

import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.view.AppGridModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ApprovalCenterDataMgr {

    /*****
     * 审批筛选大类小类缓存
     */
    private val filterList = mutableListOf<AppGridModel>()


    /**
     * Flattens categories into one list: each category entry is followed by its process entries,
     * which carry the category code and name but no group. Runs on IO, so this returns before the
     * list is rebuilt.
     */
    fun refreshFilterCategory(typeArray: Array<CategoryType>) {
        GlobalScope.launch(Dispatchers.IO) {
            filterList.clear()
            typeArray.forEach {
                val group = AppGridModel()
                group.group = it
                group.groupId = it.categoryCode
                group.groupName = it.categoryName
                filterList.add(group)

                it.processList.forEach { e ->
                    val leaf = AppGridModel()
                    leaf.groupName = it.categoryName
                    leaf.groupId = it.categoryCode
                    leaf.leaf = e
                    filterList.add(leaf)
                }
            }
        }
    }

    /**
     * Returns the cached list itself, so a later refresh or clean changes what callers hold.
     */
    fun getFilterCategory(): List<AppGridModel> {
        return filterList
    }

    fun clean() {
        filterList.clear()
    }
}
