/*
 * Immutable view of table names grouped by task status, built by buildSnapshot. downloading merges
 * the working and waiting sets.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

/**
 * 离线任务状态快照
 */
data class OfflineTaskSnapshot(
    val working: Set<String>,
    val waiting: Set<String>,
    val fail: Set<String>,
) {
    val downloading: Set<String> get() = working + waiting

    val isEmpty: Boolean
        get() = working.isEmpty() && waiting.isEmpty() && fail.isEmpty()

    companion object {
        val EMPTY = OfflineTaskSnapshot(emptySet(), emptySet(), emptySet())
    }
}
