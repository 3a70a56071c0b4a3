/*
 * Builds a flat, cached list of filter grid entries from category types. Each category yields one
 * header model, followed by one model per process that repeats the category code and name. The
 * list is built on an IO coroutine and then swapped into the shared list. Readers get that live
 * list, so its contents change whenever a refresh finishes or clean runs.
 */
package com.ixrenix.apaas.engine.newapproval.ui.home

import com.ixrenix.apaas.engine.newapproval.ui.processtype.CategoryType
import com.ixrenix.apaas.engine.newapproval.ui.view.AppGridModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

object ApprovalCenterDataMgr {

    /*****
     * 审批筛选大类小类缓存
     */
    private val filterList = mutableListOf<AppGridModel>()


    /**
     * Returns before the list changes, so reading right after the call still sees the old entries;
     * for example, categories with 3 and 0 processes give 5 entries: header, 3 leaves, header.
     */
    fun refreshFilterCategory(typeArray: Array<CategoryType>) {
        GlobalScope.launch(Dispatchers.IO) {
            val built = mutableListOf<AppGridModel>()
            typeArray.forEach {
                val group = AppGridModel()
                group.group = it
                group.groupId = it.categoryCode
                group.groupName = it.categoryName
                built.add(group)

                it.processList.forEach { e ->
                    val leaf = AppGridModel()
                    leaf.groupName = it.categoryName
                    leaf.groupId = it.categoryCode
                    leaf.leaf = e
                    built.add(leaf)
                }
            }
            // Swapped on the main thread, where the filter window's adapter reads the list.
            withContext(Dispatchers.Main) {
                filterList.clear()
                filterList.addAll(built)
            }
        }
    }

    /**
     * Returns the backing mutable list itself, so later refreshes or clean change what callers
     * already hold.
     */
    fun getFilterCategory(): List<AppGridModel> {
        return filterList
    }

    /**
     * Clears at once on the caller's thread; a refresh still running refills the list afterwards.
     */
    fun clean() {
        filterList.clear()
    }
}
