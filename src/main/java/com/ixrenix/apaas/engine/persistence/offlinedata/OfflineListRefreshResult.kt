package com.ixrenix.apaas.engine.persistence.offlinedata

/** 列表接口返回的离线环境判定快照 */
data class OfflineListRefreshResult(
    val tablenameDelivered: Boolean,
    val whitelistObjectCodes: Set<String>,
)
