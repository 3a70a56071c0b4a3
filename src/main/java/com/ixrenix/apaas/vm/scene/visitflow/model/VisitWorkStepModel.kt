/*
 * Models one step of a visit workflow, read from a flat string map. Plain fields default to empty
 * strings, while the JSON strings under "rules", "uimap" and "settings" are decoded into arrays
 * once, at construction. The boolean and page-code properties search those arrays on every read
 * and take the first entry with a matching key, so any later duplicates are ignored. workRecord is
 * the only mutable field; it starts as null for callers to fill in.
 */
package com.ixrenix.apaas.vm.scene.visitflow.model

import com.google.gson.Gson

/**
 * <p> <b>拜访流程节点模型</b></p>
 */
class VisitWorkStepModel(raw: Map<String, String>) {
    /**
     * 步骤ID
     */
    val stepID = raw["stepid"] ?: ""

    /**
     * 流程Id
     */
    val workID = raw["workid"] ?: ""

    /**
     * 步骤名称
     */
    val stepName = raw["stepname"] ?: ""

    /**
     * 模型代码
     */
    val caseCode = raw["casecode"] ?: ""

    /**
     * 状态
     */
    val status = raw["status"] ?: ""

    /**
     * 顺序
     */
    val seq = raw["seq"] ?: ""

    /**
     * 开始时间
     */
    val satrtTime = raw["starttime"] ?: ""

    /**
     * 结束时间
     */
    val endtime = raw["endtime"] ?: ""

    /**
     * 类别
     */
    val category = raw["category"] ?: ""

    /**
     * 类别名称
     */
    val categoryName = raw["categoryname"] ?: ""

    /**
     * 拜访节点条件
     */
    val rules = try {
        // Decoded the same way as the workflow's rules: a missing key, bad JSON or a non-object
        // element empties the whole array.
        val gson = Gson()
        val items = gson.fromJson(raw["rules"] ?: "", List::class.java)
        items.map { VisitWorkRuleModel(it as Map<String, Any>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<VisitWorkRuleModel>()
    }

    /**
     * ui关联
     */
    val uimap = try {
        // Entries whose key is neither "ui_work_appview" nor "ui_work_appedit" are kept with key
        // NONE, and the page-code getters never pick them.
        val gson = Gson()
        val items = gson.fromJson(raw["uimap"] ?: "", List::class.java)
        items.map { UIMap(it as Map<String, String>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<UIMap>()
    }

    /**
     * 拜访节点设置
     */
    val settings = try {
        val gson = Gson()
        val items = gson.fromJson(raw["settings"] ?: "", List::class.java)
        // The cast to a string map is unchecked, so a setting whose key or value is not a JSON
        // string fails inside the Setting constructor, and the catch then empties the whole
        // settings array.
        items.map { Setting(it as Map<String, String>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<Setting>()
    }

    /**
     * 拜访节点记录
     */
    var workRecord: WorkRecordModel? = null

    /**
     * 是否允许跳过节点，只记录
     */
    val isAllowSkipButWrite: Boolean
        get() {
            // Only "1" allows skipping, and a step with no skip setting cannot be skipped.
            val item = this.settings.firstOrNull { it.key == Setting.KeyType.SKIP }
            val value = item?.value ?: ""
            return value == Setting.Skip.ALLLOWBUTWRITE.value
        }

    /**
     * 是否是开始节点
     */
    val isStartNode: Boolean
        get() {
            // The start, end and other checks all read the same first nodetype setting, so at most
            // one of isStartNode and isEndNode is true.
            val item = this.settings.firstOrNull { it.key == Setting.KeyType.NODETYPE }
            val value = item?.value ?: ""
            return value == Setting.NodeType.START.value
        }

    /**
     * 是否是结束节点
     */
    val isEndNode: Boolean
        get() {
            val item = this.settings.firstOrNull { it.key == Setting.KeyType.NODETYPE }
            val value = item?.value ?: ""
            return value == Setting.NodeType.END.value
        }

    /**
     * 是否是普通节点
     */
    val isOtherNode: Boolean
        get() {
            val item = this.settings.firstOrNull { it.key == Setting.KeyType.NODETYPE }
            val value = item?.value ?: ""
            // A step with no nodetype setting, or with an empty value, counts as ordinary; an
            // unrecognised value such as "middle" makes all three node flags false.
            return value == Setting.NodeType.OTHER.value || value.isEmpty()
        }

    /**
     * 是否必做
     */
    val isMustDo: Boolean
        get() {
            val item = this.settings.firstOrNull { it.key == Setting.KeyType.MUSTDO }
            val value = item?.value ?: ""
            return value == Setting.MustDo.MUST.value
        }

    /**
     * 查看页面代码
     */
    val viewPageCode: String?
        get() {
            // Returns null when there is no VIEW entry, but returns an empty string when the entry
            // exists without a code.
            val item = this.uimap.firstOrNull { it.key == UIMap.KeyType.VIEW } ?: return null
            return item.code
        }

    /**
     * 编辑页面代码
     */
    val editPageCode: String?
        get() {
            val item = this.uimap.firstOrNull { it.key == UIMap.KeyType.EDIT } ?: return null
            return item.code
        }

    /**
     * ui关联
     */
    class UIMap(raw: Map<String, String>) {
        enum class KeyType {
            NONE, EDIT, VIEW
        }

        /**
         * 类型
         */
        val key = when (raw["key"] ?: "") {
            "ui_work_appview" -> KeyType.VIEW
            "ui_work_appedit" -> KeyType.EDIT
            else -> KeyType.NONE
        }

        /**
         * 页面
         */
        val code = raw["code"] ?: ""
    }

    /**
     * 拜访节点设置
     */
    class Setting(raw: Map<String, String>) {
        enum class KeyType(
            val value: String
        ) {
            NONE(""), MUSTDO("mustdo"), SKIP("skip"), NODETYPE("nodetype"), MULTIPLESUBMIT("multiplesubmit")
        }

        enum class MustDo(
            val value: String
        ) {
            MUST("1"), NOTMUST("0")
        }

        enum class Skip(
            val value: String
        ) {
            ALLLOWBUTWRITE("1"), NOTALLOW("0")
        }

        enum class NodeType(
            val value: String
        ) {
            START("start"), END("end"), OTHER("other")
        }

        enum class MultipleSubmit(
            val value: String
        ) {
            ALLOW("1"), NO("0")
        }

        /**
         * 类型
         */
        val key = when (raw["key"] ?: "") {
            "mustdo" -> KeyType.MUSTDO
            "skip" -> KeyType.SKIP
            "nodetype" -> KeyType.NODETYPE
            "multiplesubmit" -> KeyType.MULTIPLESUBMIT
            else -> KeyType.NONE
        }

        /**
         * 值
         */
        val value = raw["value"] ?: ""
    }
}
