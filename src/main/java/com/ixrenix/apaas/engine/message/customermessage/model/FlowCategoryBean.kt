/*
 * Gives typed, read-only access to a raw flow category map. The name and code getters cast on
 * every read, and they throw if a key is missing or holds a non-String value.
 */
package com.ixrenix.apaas.engine.message.customermessage.model

class FlowCategoryBean(private val raw: Map<String, Any?>) {

    /**
     * 流程分类编码
     */
    val flowCategoryCode get() = raw["af_flowcategorycode"] as String

    /**
     * 流程分类名称
     */
    val flowCategoryName get() = raw["af_flowcategoryname"] as String

    private var cachedProcessList: List<Process>? = null

    /**
     * 对应流程列表
     */
    val processList: List<Process>
        get() {
            // The process list is mapped from the raw data on the first read and reused after
            // that.
            return cachedProcessList ?: run {
                @Suppress("UNCHECKED_CAST")
                val newValue = (raw["af_processlist"] as List<Map<String, Any>>)
                    .map { Process(it) }

                cachedProcessList = newValue
                return newValue
            }
        }

    class Process(private val raw: Map<String, Any?>) {
        val processKey get() = raw["af_processkey"] as String
        val processName get() = raw["af_processname"] as String
    }
}
