/*
 * Builds one visit-flow step from a flat string map. Plain fields are copied by key, while the
 * rules, uimap and settings entries hold JSON arrays that Gson parses into VisitWorkRuleModel,
 * UIMap and Setting objects. Any parse failure is printed and replaced by an empty array, so bad
 * JSON does not stop construction. The query methods below scan those arrays with find, so when
 * several entries share a key, only the first one counts.
 */
package com.ixrenix.apaas.android.visitflow.model

import android.text.TextUtils
import com.google.gson.Gson

class VisitWorkStepModel(val raw:Map<String,String>) {

    /**
     * One page entry of the uimap JSON array, read from the string fields of a single object.
     */
    class UIMap(raw: Map<String, String>) {

        enum class KeyType {
            NONE,
            EDIT,
            VIEW
        }

        val key: KeyType
        val title:String
        val type:String
        val dataCode:String
        val code:String

        init {
            val keyString = raw["key"]?:""
            // Only the two known strings are told apart. A missing or unknown key falls into else
            // and also becomes EDIT, so NONE is never produced here.
            this.key = when(keyString){
                "ui_work_appedit" -> KeyType.EDIT
                "ui_work_appview" -> KeyType.VIEW
                else -> KeyType.EDIT
            }
            title = raw["title"]?:""
            // Two layouts are accepted. With category, type comes from category, code from
            // pagecode and dataCode from datacode; without it, type and code are read directly and
            // dataCode stays empty. For example, {category: litheform, pagecode: P1} gives type
            // litheform and code P1.
            if (raw.containsKey("category"))
            {
                type = raw["category"]?:""
                dataCode = raw["datacode"]?:""
                code = raw["pagecode"]?:""
            }
            else
            {
                type = raw["type"]?:""
                code = raw["code"]?:""
                dataCode = ""
            }
        }
    }


    /**
     * One key/value flag from the settings JSON array; the nested enums hold the values that the
     * step's query methods compare against.
     */
    class Setting(raw:Map<String,String>) {

        enum class KeyType(val value: String) {
            NONE(""),
            MUSTDO("mustdo"),
            SKIP("skip"),
            NODETYPE("nodetype"),
            MULTIPLESUBMIT("multiplesubmit") ,
            ISRETURNLIST("isreturnlist") ,
        }

        enum class MustDo(val value:String)
        {
            MUST("1"),
            NOTMUST("0"),
        }

        enum class Skip(val value:String)
        {
            ALLLOWBUTWRITE("1"),
            NOTALLOW("0")
        }

        enum class NodeType(val value:String)
        {
            START("start"),
            END("end"),
            OTHER("other"),
        }

        enum class MultipleSubmit(val value:String){
            ALLOW("1"),
            NO("0")
        }

        enum class ISRETURNLIST(val value:String){
            TRUE("1"),
            FALSE("0")
        }
        val key:KeyType
        val value:String
        init {
            val keyString = raw["key"]?:""
            // Unknown or missing keys become NONE, which no query method looks for, so such
            // entries are kept but ignored.
            this.key = when(keyString){
                "mustdo"-> KeyType.MUSTDO
                "skip" -> KeyType.SKIP
                "nodetype" -> KeyType.NODETYPE
                "isreturnlist" -> KeyType.ISRETURNLIST  //当前步骤是否返回列表页面，1=是，0=否
                "multiplesubmit" -> KeyType.MULTIPLESUBMIT // 是否允许多次提交
                else -> KeyType.NONE
            }
            value = raw["value"]?:""
        }
    }

    val stepID:String
    val workID:String
    val stepName:String
    val caseCode:String
    val status:String
    val seq:String
    val satrtTime:String
    val endtime:String
    val category:String
    val categoryName:String
    val rules:Array<VisitWorkRuleModel>
    val uimap:Array<UIMap>
    val settings:Array<Setting>

    /**
     * The constructor leaves this null; it holds the visit record for this step once one is
     * attached.
     */
    var workRecord:WorkRecordModel? = null

    init {
        this.stepID = raw["stepid"]?:""
        this.workID = raw["workid"]?:""
        this.stepName = raw["stepname"]?:""
        this.caseCode = raw["casecode"]?:""
        // Calling toString on a missing entry yields the text "null", not an empty string as the
        // neighbouring fields get; seq below behaves the same way.
        this.status = raw["status"].toString()
        this.seq = raw["seq"].toString()
        this.satrtTime = raw["starttime"]?:""
        this.endtime = raw["endtime"]?:""
        this.category = raw["category"]?:""
        this.categoryName = raw["categoryname"]?:""
        // Rules are parsed only when the entry exists, is not the literal text null and is not
        // empty. Otherwise, or when parsing or the per-element cast throws, the step has no rules.
        this.rules = if (raw["rules"] != null && !raw["rules"].toString().equals("null") && !TextUtils.isEmpty(raw["rules"].toString())) {
            try {
                Gson().run {
                    val rulesJson = this.fromJson(raw["rules"] ?: "", List::class.java)
                    rulesJson.map {
                        it as Map<String,Any>
                        VisitWorkRuleModel(it)
                    }.toTypedArray()
                }
            }catch (ex:Exception){
                ex.printStackTrace()
                emptyArray()
            }
        } else {
            emptyArray()
        }

        // There is no pre-check here: a missing or empty uimap still reaches Gson and map, and any
        // resulting exception is caught, leaving an empty array.
        this.uimap = try{
            Gson().run {
                val uimapJson = this.fromJson(raw["uimap"]?:"",List::class.java)
                uimapJson.map {
                    it as Map<String,String>
                    UIMap(it)
                }.toTypedArray()
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            arrayOf()
        }
        // Handled like uimap; an exception on one element discards the whole settings array, not
        // just that element.
        this.settings = try {
            Gson().run {
                val settingsJson = this.fromJson(raw["settings"]?:"",List::class.java)
                settingsJson.map {
                    it as Map<String,String>
                    Setting(it)
                }.toTypedArray()
            }
        }catch (ex:Exception){
            ex.printStackTrace()
            arrayOf()
        }
    }
    /**
     * True only when the first skip setting's value is "1"; no skip setting gives false.
     */
    val isAllowSkipButWrite: Boolean get() {
        val value = this.settings.find {
            it.key === VisitWorkStepModel.Setting.KeyType.SKIP
        }?.value ?: ""
        if (value == Setting.Skip.ALLLOWBUTWRITE.value) {
            return true
        }
        return false
    }

    fun isStartNode():Boolean {
        val value = this.settings.find{
            it.key == VisitWorkStepModel.Setting.KeyType.NODETYPE
        }?.value ?: ""
        if (value == Setting.NodeType.START.value) {
            return true
        }
        return false
    }

    fun isEndNode():Boolean {
        val value = this.settings.find {
            it.key == VisitWorkStepModel.Setting.KeyType.NODETYPE} ?.value ?: ""
        if (value == Setting.NodeType.END.value) {
            return true
        }
        return false
    }

    /**
     * Unlike the start and end checks, a missing nodetype setting or an empty value counts as
     * other, while a value outside start, end and other makes all three checks false.
     */
    val isOtherNode: Boolean get() {
        val value = this.settings.find {
            it.key == VisitWorkStepModel.Setting.KeyType.NODETYPE} ?.value ?: ""
        if (value == Setting.NodeType.OTHER.value || value.isEmpty()){
            return true
        }
        return false
    }

    /**
     * Must-do only when the first mustdo setting is "1"; "0", any other value or no setting means
     * optional.
     */
    fun isMustDo():Boolean {
        val value = this.settings.find{
            it.key === VisitWorkStepModel.Setting.KeyType.MUSTDO
        }?.value ?: ""
        if (value == Setting.MustDo.MUST.value) {
            return true
        }
        return false
    }

    /**
     * Page code of the first VIEW entry, or null when there is none; an entry needs the exact view
     * key to match here.
     */
    fun getViewPageCode():String? {
        val uimap = this.uimap.find { uimap ->
            return@find uimap.key == VisitWorkStepModel.UIMap.KeyType.VIEW
        }
        return uimap?.code
    }

    /**
     * Because unknown keys become EDIT, this may return the code of an entry with no recognised
     * key.
     */
    fun getEditPageCode():String? {
        val uimap = this.uimap.find { uimap ->
            return@find uimap.key == VisitWorkStepModel.UIMap.KeyType.EDIT
        }
        return uimap?.code
    }
    
    /**
     * True when any uimap entry's type equals this literal, whichever layout supplied that type.
     */
    fun isLightForm():Boolean {
        val litheformType = this.uimap.find { uimap ->
            return@find uimap.type == "litheform"
        }
        return litheformType != null
    }

    fun isSProductForm():Boolean {
        val type1001 = this.uimap.find { uimap ->
            return@find uimap.type == "1001"
        }
        return type1001 != null
    }

    /**
     * The title and data-code getters use the same first-match rule as the page-code getters;
     * dataCode is empty for entries parsed without category.
     */
    fun getViewTitleForm():String? {
        val uimap = this.uimap.find { uimap ->
            return@find uimap.key == VisitWorkStepModel.UIMap.KeyType.VIEW
        }
        return uimap?.title
    }

    fun getViewDataCodeForm():String? {
        val uimap = this.uimap.find { uimap ->
            return@find uimap.key == VisitWorkStepModel.UIMap.KeyType.VIEW
        }
        return uimap?.dataCode
    }


    fun getEditTitleForm():String? {
        val uimap = this.uimap.find { uimap ->
            return@find uimap.key == VisitWorkStepModel.UIMap.KeyType.EDIT
        }
        return uimap?.title
    }

    fun getEditDataCodeForm():String? {
        val uimap = this.uimap.find { uimap ->
            return@find uimap.key == VisitWorkStepModel.UIMap.KeyType.EDIT
        }
        return uimap?.dataCode
    }

}
