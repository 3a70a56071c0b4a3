/*
 * Maps row indices to cached heights in a SparseIntArray; callers check contains before get,
 * because get reports a missing row as -1.
 */
package com.ixrenix.apaas.widget.table2.row

import android.util.SparseIntArray

/**
 * 按行索引缓存已计算的行高。
 */
internal class RowHeightCache {
    private val cache = SparseIntArray()

    /**
     * A stored -1 cannot be told apart from a missing row here.
     */
    fun get(rowIndex: Int): Int = cache.get(rowIndex, -1)

    fun put(rowIndex: Int, height: Int) {
        cache.put(rowIndex, height)
    }

    fun contains(rowIndex: Int): Boolean = cache.indexOfKey(rowIndex) >= 0

    /**
     * 使 fromRow 及之后的所有行缓存失效。
     *
     * SparseIntArray 的 keys 数组按升序排列，从尾部向前遍历可避免索引偏移问题。
     */
    fun invalidate(fromRow: Int) {
        for (i in cache.size() - 1 downTo 0) {
            if (cache.keyAt(i) >= fromRow) {
                cache.removeAt(i)
            }
        }
    }

    fun clear() = cache.clear()
}
