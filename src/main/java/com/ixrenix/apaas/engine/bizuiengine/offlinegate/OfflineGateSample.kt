/*
 * Bundles a download snapshot with the table names still pending and those whose retry failed.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.OfflineTaskSnapshot

data class OfflineGateSample(
    val snapshot: OfflineTaskSnapshot,
    val pending: Set<String>,
    val retryFailed: Set<String>
)
