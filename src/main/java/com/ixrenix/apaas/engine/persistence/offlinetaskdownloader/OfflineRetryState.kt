/*
 * Keeps the shared progress and result sets for direct retries. Each set is immutable and replaced
 * whole behind @Volatile, so a reader on another thread sees either the old set or the new one.
 * markRetrying comes before finish, and clear resets both sets.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

/**
 * 直连重试的进度态。
 * 仅直连重试写这里，池内重试不写——由此区分重试来源。
 */
object OfflineRetryState {
    /** 正在重试的表集（面板进度态）；原子替换 */
    @Volatile
    var retrying: Set<String> = emptySet()
        private set

    /** 上次重试失败的表集（面板结果态）；直连重试专用 */
    @Volatile
    var failed: Set<String> = emptySet()
        private set

    /** 开始直连重试  */
    fun markRetrying(tables: Set<String>) {
        retrying = tables
        // Tables being retried leave the failed set, e.g. failed {a,b} then markRetrying({b})
        // leaves failed {a}.
        failed = failed - tables
    }

    /** 结束直连重试  */
    fun finish(failedTables: Set<String>) {
        retrying = emptySet()
        failed = failedTables
    }

    fun clear() {
        retrying = emptySet()
        failed = emptySet()
    }
}
