/*
 * Wraps a flat string map that describes a visit workflow. Each known field is exposed as a string
 * that defaults to empty, and the JSON strings under "rules" and "settings" are decoded into
 * objects once, at construction. The isExeBySeq and isRevisit flags are then answered by searching
 * the decoded settings.
 */
package com.ixrenix.apaas.vm.scene.visitflow.model

import com.google.gson.Gson

/**
 * <p><b>拜访流程工作模型</b></p>
 */
class VisitWorkModel(val raw: Map<String, String>) {
    /**
     * A single workflow setting; any key other than "exebyseq" or "revisit" maps to NONE, and a
     * missing value becomes an empty string.
     */
    class SettingModel(raw: Map<String, String>) {
        enum class KeyType {
            NONE, EXEBYSEQ, REVISIT
        }

        enum class ExeBySeq(val value: String) {
            SEQ("1"), NOSEQ("0")
        }

        enum class Revisit(val value: String) {
            ALLOW("1"), NOTALLOW("0")
        }

        val value = raw["value"] ?: ""
        val key = when (raw["key"] ?: "") {
            "exebyseq" -> KeyType.EXEBYSEQ
            "revisit" -> KeyType.REVISIT
            else -> KeyType.NONE
        }
    }

    val workID = this.raw["workid"] ?: ""

    val workName = this.raw["workname"] ?: ""

    val descr = this.raw["descr"] ?: ""

    val appCode = this.raw["appcode"] ?: ""

    val visitKey = this.raw["visitkey"] ?: ""

    val refPositionID = this.raw["refpositionid"] ?: ""

    val status = this.raw["status"] ?: ""

    val seq = this.raw["seq"] ?: ""

    val isDefault = this.raw["isdefault"] ?: ""

    val startTime = this.raw["starttime"] ?: ""

    val endTime = this.raw["endtime"] ?: ""

    val createAccountName = this.raw["createaccountname"] ?: ""

    val updateAccountName = this.raw["updateaccountname"] ?: ""

    /**
     * Gson reads the array into a list of maps, and each map becomes a VisitWorkRuleModel. A
     * missing or empty string, malformed JSON or a non-object element throws, and the catch
     * returns an empty array, so one bad element drops every rule.
     */
    val rules = try {
        val gson = Gson()
        val items = gson.fromJson(this.raw["rules"] ?: "", List::class.java)
        items.map { VisitWorkRuleModel(it as Map<String, Any>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<VisitWorkRuleModel>()
    }

    val settings = try {
        val gson = Gson()
        val items = gson.fromJson(this.raw["settings"] ?: "", List::class.java)
        items.map { SettingModel(it as Map<String, String>) }.toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        arrayOf<SettingModel>()
    }

    /**
     * 是否按照步骤顺序
     */
    val isExeBySeq: Boolean
        get() {
            // Only the first EXEBYSEQ setting counts; with none, or any value other than "1",
            // ordering is not enforced.
            val item = this.settings.firstOrNull { it.key == SettingModel.KeyType.EXEBYSEQ }
            val value = item?.value ?: ""
            return value == SettingModel.ExeBySeq.SEQ.value
        }

    /**
     * 是否允许重复拜访
     */
    val isRevisit: Boolean
        get() {
            val item = this.settings.firstOrNull { it.key == SettingModel.KeyType.REVISIT }
            val value = item?.value ?: ""
            return value == SettingModel.Revisit.ALLOW.value
        }
}
