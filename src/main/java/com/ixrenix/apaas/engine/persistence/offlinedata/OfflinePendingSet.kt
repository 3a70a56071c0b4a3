package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskSnapshot

/**
 * 登录闸门 pending 集合的纯逻辑：「新增」+「中断可恢复」的并集（过滤白名单）。
 * - 「新增」= serverTimestamp 缺失/空/"0" 且 tableName 非空的索引的表名；
 * - 「中断可恢复」= 快照中 downloading 的名集合。
 */
object OfflinePendingSet {

    /** serverTimestamp 缺失/空/"0" 即「从未下载」 */
    fun isNeverDownloaded(serverTimestamp: String?): Boolean =
        serverTimestamp.isNullOrEmpty() || serverTimestamp == "0"

    /**
     * @param allIndexs 完整索引
     * @param snapshot task-state 快照（downloading 集合）
     * @param whitelist 白名单，命中的不进集合
     */
    fun resolve(
        allIndexs: List<OfflineObjectIndex>,
        snapshot: OfflineTaskSnapshot,
        whitelist: Set<String> = OfflineWhitelist.TABLES,
    ): Set<String> {
        // e.g. tableName "a" with serverTimestamp "" or "0" is included, and "a" with "123" is
        // not.
        val newTables = allIndexs
            .filter { it.tableName.isNotEmpty() && isNeverDownloaded(it.serverTimestamp) }
            .map { it.tableName }
        // e.g. new {"a","pl_image"} plus downloading {"b"} gives {"a","b"}, because empty and
        // whitelisted names are dropped.
        return (newTables.toSet() + snapshot.downloading)
            .filter { it.isNotEmpty() && it !in whitelist }
            .toSet()
    }
}
