/*
 * Converts one list-response row into an index entry, and decides whether a row's table name calls
 * for a refresh.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

import com.ixrenix.apaas.utils.sqlite.SQLiteValue

/**
 * 将列表返回的单行 Map 映射为 [OfflineObjectIndex]（纯函数）。
 */
object OfflineIndexMapper {

    @Throws(Exception::class)
    fun toIndex(row: Map<String, Any?>): OfflineObjectIndex {
        // An empty servertimestamp string becomes "0", so OfflinePendingSet counts the row as
        // never downloaded.
        return OfflineObjectIndex(
            objectCode = SQLiteValue.toString(row["objectcode"]),
            offlineModelName = SQLiteValue.toString(row["offlinemodelname"]),
            serverTimestamp = SQLiteValue.toString(row["servertimestamp"]).takeIf { it.isNotEmpty() } ?: "0",
            tableName = SQLiteValue.toString(row["tablename"])
        )
    }

    /** 新表名为空或与现有表名相同时返回 null（无需刷新） */
    fun tableNameToRefresh(newTableName: String?, existingTableName: String?): String? {
        val next = newTableName?.trim().orEmpty()
        // Trimmed " pl_image " against existing "pl_image" gives null; against "" it gives
        // "pl_image".
        if (next.isEmpty() || next == existingTableName) return null
        return next
    }
}
