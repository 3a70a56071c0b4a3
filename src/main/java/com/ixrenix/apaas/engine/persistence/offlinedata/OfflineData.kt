/*
 * Holds one offline table's progress, columns and records. Assigning other keeps the latest pair
 * and also stores it in allOther, where a repeated key replaces its earlier value. Assigning null
 * leaves allOther as it was.
 */
package com.ixrenix.apaas.engine.persistence.offlinedata

class OfflineData {
    var process: Process = Process.Prepare
    var rebuild: String = ""
    var serverTimestamp: String = ""
    var objectCode: String = ""
    var tableName: String = ""
    var columns: List<Map<String, String>> = listOf()
    var records: List<Map<String, String>> = listOf()
    private var _other: Pair<String, Any?>? = null // 最近一次设置的额外数据
    val allOther = mutableMapOf<String, Any?>()

    var other: Pair<String, Any?>?
        get() = _other
        set(value) {
            _other = value
            value?.let { allOther[it.first] = it.second }
        }
}
