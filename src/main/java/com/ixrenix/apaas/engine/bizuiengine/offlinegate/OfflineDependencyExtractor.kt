/*
 * Pulls the logic names and logic codes a page depends on out of an OfflineActionSummary, and
 * checks which candidate table names appear as whole tokens in a logic script. OfflineGate calls
 * both extract functions first, then matchTables once per fetched script.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

/**
 * 最小字符串提取：从脚本中提取模型逻辑名称、逻辑编码，并匹配表名。
 */
object OfflineDependencyExtractor {

    /** Model.runLogicScript/requestServer/submitData/submitQueueData/runLogicScriptAndSortCustomerList(...) */
    private val MODEL_API_PATTERN = Regex(
        """Model\s*\.\s*(?:runLogicScript|requestServer|submitData|submitQueueData|runLogicScriptAndSortCustomerList)\s*\(\s*(?:'([^']*)'|"([^"]*)")"""
    )

    fun extractModelLogicNames(summary: OfflineActionSummary): Set<String> {
        val result = LinkedHashSet<String>()
        val scripts = summary.flyCodeScripts + listOf(summary.preprocessorScript)
        for (script in scripts) {
            if (script.isEmpty()) continue
            for (match in MODEL_API_PATTERN.findAll(script)) {
                // Group 1 holds a single-quoted first argument, group 2 a double-quoted one; e.g.
                // Model.submitData( "saveVisit" ,x) yields saveVisit, while an empty literal is
                // dropped.
                val name = match.groupValues[1].ifEmpty { match.groupValues[2] }.trim()
                if (name.isNotEmpty()) result.add(name)
            }
        }
        return result
    }

    fun extractModelLogicCodes(summary: OfflineActionSummary): Set<String> =
        summary.localLogicCodes.asSequence()
            .map { it.trim() }
            .filter { it.isNotEmpty() }
            .toSet()

    fun matchTables(uiLogicScript: String, candidates: Set<String>): Set<String> {
        if (uiLogicScript.isEmpty() || candidates.isEmpty()) return emptySet()
        return candidates.filterTo(mutableSetOf()) { table -> containsTableToken(uiLogicScript, table) }
    }

    /**
     * The table name is escaped and must not touch a letter, digit or underscore: order matches in
     * "from order where", but not in order_item or myorder.
     */
    private fun containsTableToken(text: String, tableName: String): Boolean =
        Regex("""(?<![A-Za-z0-9_])${Regex.escape(tableName)}(?![A-Za-z0-9_])""")
            .containsMatchIn(text)
}
