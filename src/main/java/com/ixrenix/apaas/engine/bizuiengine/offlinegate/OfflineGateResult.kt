/*
 * Gate outcome: either pass, or blocked along with the table names it depends on.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

sealed class OfflineGateResult {
    object Pass : OfflineGateResult()
    data class Blocked(val dependencyTables: Set<String>) : OfflineGateResult()
}
