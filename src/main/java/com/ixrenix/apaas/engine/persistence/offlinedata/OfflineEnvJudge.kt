package com.ixrenix.apaas.engine.persistence.offlinedata

/**
 * 离线环境判定。纯函数。
 * 1. OfflineEnvJudge.tablenameDelivered：本次拉列表数据中是否有 tablename，作为离线环境判定因子
 * 2. OfflineEnvJudge.readScope：依 delivered 与 localEmpty 判定离线数据读取范围（见下表）
 * 3. OfflineEnvJudge.whitelistObjectCodes：取 tablename in 白名单的 objectcode 集合
 *
 *  localEmpty  delivered=true  delivered=false
 *  true        WHITELIST       FULL
 *  false       WHITELIST       NONE
 */
object OfflineEnvJudge {

    /** 列表接口返回的 tablename（离线环境判定因子） */
    fun tablenameDelivered(rows: List<Map<String, Any?>>): Boolean =
        rows.any { (it["tablename"] as? String)?.isNotEmpty() == true }

    /** 取 tablename 在白名单内的 objectcode 集合 */
    fun whitelistObjectCodes(rows: List<Map<String, Any?>>): Set<String> =
        rows.filter { OfflineWhitelist.contains(it["tablename"] as? String) }
            .mapNotNull { it["objectcode"] as? String }
            .filter { it.isNotEmpty() }
            .toSet()

    /** 读取范围 */
    enum class ReadScope {
        /** 只读白名单 */
        WHITELIST,

        /** 读全部 */
        FULL,

        /** 不读 */
        NONE
    }

    /**
     * 判定读取范围
     * @param delivered 本次是否下发 tablename
     * @param localEmpty 本地是否为空
     */
    fun readScope(delivered: Boolean, localEmpty: Boolean): ReadScope = when {
        // delivered takes precedence, so the result is WHITELIST even when local data is empty.
        delivered -> ReadScope.WHITELIST
        // FULL only when no tablename was delivered and local data is empty; otherwise NONE.
        localEmpty -> ReadScope.FULL
        else -> ReadScope.NONE
    }
}
