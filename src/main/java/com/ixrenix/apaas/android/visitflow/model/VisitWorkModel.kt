/*
 * Builds a visit work item from a flat string map, reading plain fields directly and parsing two
 * JSON array fields. Each element of rules becomes a VisitWorkRuleModel, and each element of
 * settings becomes a SettingModel. The isExeBySeq and isRevisit flags are derived on every read by
 * searching settings for a matching key and comparing its value.
 */
package com.ixrenix.apaas.android.visitflow.model

import com.google.gson.Gson

class VisitWorkModel(val raw: Map<String, String>) {
    /**
     * Unlike the fields that fall back to "", a missing workid becomes the text "null".
     */
    val workID = raw["workid"].toString()

    val workName = raw["workname"] ?: ""

    val descr = raw["descr"] ?: ""

    val appCode = raw["appcode"] ?: ""

    val visitKey = raw["visitkey"] ?: ""
    /**
     * 职位ID
     */
    val refPositionID = raw["refpositionid"].toString()
    /**
     * 状态
     */
    val status = raw["status"].toString()
    /**
     * 序号
     */
    val seq = raw["seq"].toString()
    /**
     * 是否默认首页
     */
    val isDefault = raw["isdefault"].toString()

    val startTime = raw["starttime"] ?: ""

    val endTime = raw["endtime"] ?: ""

    val createAccountName = raw["createaccountname"] ?: ""

    val updateAccountName = raw["updateaccountname"] ?: ""

    /**
     * A missing realmatch counts as "1", so it defaults to true.
     */
    val realMatch = (raw["realmatch"] ?: "1") == "1"

    /**
     * If the JSON is empty or malformed, or an element is not a map, the exception is caught and
     * the result is an empty array.
     */
    val rules: Array<VisitWorkRuleModel> = try {
        val gson = Gson()
        gson.fromJson(raw["rules"] ?: "", List::class.java)!!
            .map {
                VisitWorkRuleModel(it as Map<String, Any>)
            }
            .toTypedArray()
    } catch (e:Exception) {
        e.printStackTrace()
        emptyArray()
    }

    val settings: Array<SettingModel> = try {
        val gson = Gson()
        gson.fromJson(raw["settings"] ?: "", List::class.java)!!
            .map {
                SettingModel(it as Map<String, String>)
            }
            .toTypedArray()
    } catch (e: Exception) {
        e.printStackTrace()
        emptyArray()
    }

    class SettingModel(raw: Map<String, String>) {
        /**
         * An unknown or missing key maps to NONE, and the flag getters ignore NONE.
         */
        val key: KeyType = when(raw["key"] ?: "") {
            "exebyseq" -> KeyType.EXEBYSEQ
            "revisit" -> KeyType.REVISIT
            else -> KeyType.NONE
        }
        val value = raw["value"] ?: ""

        enum class KeyType {
            NONE, EXEBYSEQ, REVISIT
        }
        enum class ExeBySeq(val value: String) {
            SEQ("1"),
            NOSEQ("0")
        }
        enum class Revisit(val value: String) {
            ALLOW("1"),
            NOTALLOW("0")
        }
    }

    /**
     * For example, {key "exebyseq", value "1"} gives true. With no such setting, "" is compared
     * with "1" and gives false.
     */
    val isExeBySeq get() = (settings.find { it.key == SettingModel.KeyType.EXEBYSEQ }?.value ?: "") == SettingModel.ExeBySeq.SEQ.value

    val isRevisit get() = (settings.find { it.key == SettingModel.KeyType.REVISIT }?.value ?: "") == SettingModel.Revisit.ALLOW.value
}
