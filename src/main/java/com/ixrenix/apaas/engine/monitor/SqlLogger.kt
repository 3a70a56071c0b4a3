package com.ixrenix.apaas.engine.monitor

/**
 * Removes the items at indices from (inclusive) to to (exclusive). Indices past the end are
 * ignored, and nothing is removed when from >= to. removeAll matches by equality, so an equal item
 * outside the range is removed as well.
 */
fun <T> MutableList<T>.remove(from: Int, to: Int) {
    val removeList = mutableListOf<T>()
    for (i in from until to) {
        if (i < size) {
            removeList.add(this[i])
        }
    }
    this.removeAll(removeList)
}
