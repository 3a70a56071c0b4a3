/*
 * Holds what one page's actions contribute to the offline gate, produced by
 * OfflineActionSummaryReader.
 */
package com.ixrenix.apaas.engine.bizuiengine.offlinegate

/**
 * 离线门禁输入：页面中的 FlyCode 脚本、本地逻辑编码与预处理脚本，由 [OfflineActionSummaryReader] 生成。
 */
data class OfflineActionSummary(
    val flyCodeScripts: List<String>,
    val localLogicCodes: List<String>,
    val preprocessorScript: String
) {
    companion object {
        /**
         * Empty lists and an empty script give the extractor nothing to find, so
         * OfflineGate.decide passes this summary.
         */
        val EMPTY = OfflineActionSummary(
            flyCodeScripts = emptyList(),
            localLogicCodes = emptyList(),
            preprocessorScript = ""
        )
    }
}
