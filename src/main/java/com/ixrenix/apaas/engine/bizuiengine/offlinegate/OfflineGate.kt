/*
 * Decides whether a page may proceed offline by intersecting tables still pending sync with the
 * tables its logic scripts mention. Any overlap makes the result Blocked with those tables,
 * otherwise Pass.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

/**
 * 门禁规则：待同步表与依赖表求交，判定放行或拦截。
 */
object OfflineGate {

    /** tables ∩ pendingTables。 */
    fun blockedTables(tables: Set<String>, pendingTables: Set<String>): Set<String> {
        if (tables.isEmpty() || pendingTables.isEmpty()) return emptySet()
        // For example, tables {a, b} with pending {b, c} give {b}.
        return tables.filterTo(mutableSetOf()) { pendingTables.contains(it) }
    }

    /** 无待同步表或无依赖时放行；取脚本异常时忽略该项。 */
    fun decide(
        summary: OfflineActionSummary,
        pendingTables: Set<String>,
        source: OfflineBizLogicSource
    ): OfflineGateResult {
        if (pendingTables.isEmpty()) return OfflineGateResult.Pass

        val names = OfflineDependencyExtractor.extractModelLogicNames(summary)
        val codes = OfflineDependencyExtractor.extractModelLogicCodes(summary)
        if (names.isEmpty() && codes.isEmpty()) return OfflineGateResult.Pass

        val blocked = mutableSetOf<String>()
        for (name in names) {
            // A lookup that returns null or throws skips that name; the same holds for codes
            // below.
            val script = safeScript { source.uiLogicScriptByName(name) } ?: continue
            blocked.addAll(
                OfflineDependencyExtractor.matchTables(script, pendingTables)
            )
        }
        for (code in codes) {
            val script = safeScript { source.uiLogicScriptByLogicCode(code) } ?: continue
            blocked.addAll(
                OfflineDependencyExtractor.matchTables(script, pendingTables)
            )
        }
        // Blocked is built only with a non-empty set, so callers can rely on its tables being
        // non-empty.
        return if (blocked.isEmpty()) OfflineGateResult.Pass
        else OfflineGateResult.Blocked(dependencyTables = blocked)
    }

    /**
     * Catches Exception only, turning a failed lookup into null; Errors still propagate.
     */
    private inline fun safeScript(block: () -> String?): String? =
        try {
            block()
        } catch (e: Exception) {
            null
        }
}
