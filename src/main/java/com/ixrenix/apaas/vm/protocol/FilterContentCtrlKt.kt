/*
 * Orders a list of form view models by control type, then reassigns filter item layout types in
 * place. adjust runs sort first, then adjustSortAndAdvanceVM, which may move a lone
 * SORT_OR_ADVANCE item, then adjustMiniLessThanScreen, which re-infers MIN_LESS_THAN_SCREEN
 * entries. The steps share only the mutable filterItemType of each FilterContentCtrl in the list.
 */
@file:JvmName("FilterContentCtrlKt")

package com.ixrenix.apaas.vm.protocol

import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.utils.safeGet

/**
 * "筛选控件"内容排序规则
 */
internal fun MutableList<FormViewModel>.sort() {
    // Unknown, null or empty types rank Int.MAX_VALUE, so they go last; two such items compare as
    // 0, and sortWith is stable, so they keep their input order.
    sortWith { o1: FormViewModel, o2: FormViewModel ->
        FilterContentCtrlSorter.getSortIndex(o1.type) - FilterContentCtrlSorter.getSortIndex(o2.type)
    }
}

/**
 * "筛选控件"内容排序并调整布局
 */
internal fun MutableList<FormViewModel>.adjust() {
    this.sort()
    // These are the same objects that the next call may move, so indexOf below finds the moved
    // item at its new position.
    val sortOrAdvanceVMs = this.filter { (it as? FilterContentCtrl)?.filterItemType == FilterItemType.SORT_OR_ADVANCE }
    this.adjustSortAndAdvanceVM()
    val sublist = if (sortOrAdvanceVMs.isEmpty()) this else this.subList(
        this.indexOf(sortOrAdvanceVMs.last()).let { if (it == -1) 0 else it },
        this.size - 1
    )
    sublist.adjustMiniLessThanScreen()
}

/**
 * Indexes count only FilterContentCtrl items. The types snapshot is taken before any change, so
 * one reassignment does not affect the inference for later items.
 */
private fun List<FormViewModel>.adjustMiniLessThanScreen() {
    val filterVMs = this.filterIsInstance<FilterContentCtrl>()
    val types = filterVMs.map { it.filterItemType }
    for (inx in filterVMs.indices) {
        val filterVM = filterVMs.safeGet(inx) ?: continue
        if (filterVM.filterItemType == FilterItemType.MIN_LESS_THAN_SCREEN) {
            filterVM.filterItemType = types.inferFilterItemType(inx)
        }
    }
}

/**
 * 调整排序按钮和高级搜索布局
 */
private fun MutableList<FormViewModel>.adjustSortAndAdvanceVM() {
    val sortOrAdvanceVMs = this.filter { (it as? FilterContentCtrl)?.filterItemType == FilterItemType.SORT_OR_ADVANCE }
    if (sortOrAdvanceVMs.isEmpty()) return
    // Nothing changes unless some MIN_LESS_THAN_SCREEN item comes before the first placeholder.
    val targetFirstBeforeVM = this.firstBeforeVM(sortOrAdvanceVMs.first()) ?: return
    if (sortOrAdvanceVMs.size == 1) {
        val currentVM = sortOrAdvanceVMs.first()
        (currentVM as? FilterContentCtrl)?.filterItemType = FilterItemType.FIXED_LESS_THAN_NORMAL
        // Removing first leaves the target's index unchanged, since the target comes earlier. For
        // example, [A(min), B, S] becomes [A, S, B].
        this.remove(currentVM)
        this.add(this.indexOf(targetFirstBeforeVM) + 1, currentVM)
    } else {
        // With several placeholders, each keeps SORT_OR_ADVANCE and no item is moved.
        sortOrAdvanceVMs.forEach {
            (it as? FilterContentCtrl)?.filterItemType = FilterItemType.SORT_OR_ADVANCE
        }
    }
}

/**
 * @param[vm] 指定控件
 * @return 在vm前面，第一个mini小于满屏的控件
 */
private fun List<FormViewModel>.firstBeforeVM(vm: FormViewModel): FormViewModel? {
    // An item that is absent or at index 0 has nothing before it, so this returns null.
    val index = this.indexOf(vm).takeIf { it != -1 && it != 0 } ?: return null
    return this.subList(0, index).firstOrNull { (it as? FilterContentCtrl)?.filterItemType == FilterItemType.MIN_LESS_THAN_SCREEN }
}

/**
 * @param[n] 要推断的筛选条件项位置
 * @return 在原始筛选条件项类型列表中 [n] 位置要更新的筛选条件项类型
 */
private fun List<FilterItemType?>.inferFilterItemType(n: Int): FilterItemType {
    if (this.safeGet(n) != FilterItemType.MIN_LESS_THAN_SCREEN) return this.safeGet(n) ?: FilterItemType.WHOLE_LINE
    // An item right after a fixed 40pt button keeps its type.
    if (this.safeGet(n - 1) == FilterItemType.FIXED_LESS_THAN_NORMAL) return this.safeGet(n) ?: FilterItemType.MIN_LESS_THAN_SCREEN

    // 统计其后连续的mini控件数量
    var leftCount = 0
    val startPosition = n + 1
    if (startPosition <= this.size) {
        // Counts the run of MIN_NORMAL or MIN_LARGE entries right after n, stopping at the first
        // other type.
        for (i in startPosition..this.size) {
            if (i >= this.size) break
            when (this.safeGet(i)) {
                FilterItemType.MIN_NORMAL, FilterItemType.MIN_LARGE -> leftCount++
                else -> break
            }
        }
    }
    // For [MIN_LESS_THAN_SCREEN, MIN_NORMAL, HALF_LINE], leftCount is 1, so the type stays. A run
    // of two or more gives WHOLE_LINE.
    return when {
        leftCount == 1 -> FilterItemType.MIN_LESS_THAN_SCREEN
        leftCount > 0 -> FilterItemType.WHOLE_LINE
        else -> this.safeGet(n) ?: FilterItemType.WHOLE_LINE
    }
}
