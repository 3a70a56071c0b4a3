package com.ixrenix.apaas.engine.persistence.offlinedata

/**
 * 离线对象索引条目；tableName 缺省为空串。
 */
data class OfflineObjectIndex(
    val objectCode: String,
    val offlineModelName: String,
    val serverTimestamp: String,
    val tableName: String = "",
)
