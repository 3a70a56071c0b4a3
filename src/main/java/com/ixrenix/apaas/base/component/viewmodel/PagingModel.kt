package com.ixrenix.apaas.base.component.viewmodel

/**
 * Paging state of a list request, kept in the memory VM named [name] and sent as its map.
 */
class PagingModel @JvmOverloads constructor(index: Int = 0, pageSize: Int = 0, itemCount: Int = Int.MAX_VALUE) {
    val pageIndex: Int = index
    val pageSize: Int = pageSize
    val itemCount: Int = itemCount

    constructor(map: Map<*, *>) : this(
        map[Key_index]?.toString()?.toIntOrNull() ?: 0,
        map[Key_size]?.toString()?.toIntOrNull() ?: 0,
        map[Key_count]?.toString()?.toIntOrNull() ?: Int.MAX_VALUE
    )

    val name: String get() = Companion.name

    fun toHashMap(): HashMap<String, Any?> = hashMapOf(
        Key_index to pageIndex.toString(),
        Key_size to pageSize.toString(),
        Key_count to itemCount.toString()
    )

    companion object {
        @JvmField val name = "pagingmodel"
        @JvmField val Key_index = "pageIndex"
        @JvmField val Key_size = "pageSize"
        @JvmField val Key_count = "itemCount"
    }
}
