package com.ixrenix.apaas.vm.protocol

/**
 * Properties a filter-bar item exposes; both flags default to false.
 */
interface FilterContentCtrl {
    val isMeasureHeight: Boolean
        get() = false

    val isSelfAdaption: Boolean
        get() = false

    // 专门用于跟过滤栏筛选相关联的item类型
    var filterItemType: FilterItemType
}
