/*
 * Maps the tables that block a gate to one UI state by checking rules in a fixed priority order,
 * where the first match wins.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskSnapshot

/**
 * 纯状态解析器：无 IO。
 *
 * [retryFailed]：重试失败的表，展示为失败。
 * [retrying]：正在恢复下载的表，优先展示为 loading。
 */
object OfflineGateStateResolver {
    fun resolve(
        blockedTables: Set<String>,
        snapshot: OfflineTaskSnapshot,
        stillPending: Set<String>,
        retryFailed: Set<String> = emptySet(),
        retrying: Set<String> = emptySet()
    ): OfflineGateUiState {
        // With no blocked tables there is nothing to wait for.
        if (blockedTables.isEmpty()) return OfflineGateUiState.RELEASED

        if (blockedTables.any { it in snapshot.downloading }) return OfflineGateUiState.LOADING
        // An active download or retry outranks failure, so a retrying table shows loading even if
        // it is also in retryFailed.
        if (blockedTables.any { it in retrying }) return OfflineGateUiState.LOADING

        // A snapshot failure counts only while the table is still pending; a failed table that is
        // in neither stillPending nor retryFailed falls through to RELEASED.
        if (blockedTables.any { it in snapshot.fail && it in stillPending }) return OfflineGateUiState.FAILED
        if (blockedTables.any { it in retryFailed }) return OfflineGateUiState.FAILED
        if (blockedTables.any { it in stillPending }) return OfflineGateUiState.LOADING

        return OfflineGateUiState.RELEASED
    }
}
