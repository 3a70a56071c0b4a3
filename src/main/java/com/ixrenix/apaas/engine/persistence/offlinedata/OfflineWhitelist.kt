/*
 * Fixed set of table names that the offline environment and pending-set logic treat as
 * whitelisted.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

/**
 * 离线数据白名单（按 tablename）
 */
object OfflineWhitelist {
    val TABLES: Set<String> = setOf(
        "kx_sys_config",
        "pl_visitwork",
        "pl_visitworkstep",
        "kx_visit_workrecord",
        "pl_messagenavigation",
        "pl_image",
    )

    /**
     * Null is never contained.
     */
    fun contains(tableName: String?): Boolean = tableName != null && tableName in TABLES
}
