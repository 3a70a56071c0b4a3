/*
 * Models a fixed list whose flex keys are stripped from the JSON before the base class reads it,
 * and whose flex getters are pinned so it does not stretch. Construction then reads divider and
 * corner settings. It builds one row template from "rows", adding a padding of 10 on each side
 * that is not already set. Row events are looked up on that template.
 */
package com.ixrenix.apaas.vm.model.widget

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.EventTriggerBean

/**
 * 固定列表组件。
 */
class FormStaticListBean(params: JsonObject):FormArrayControlBean(params.stripFlexParams()) {

    override fun getFlex(): String = "0"

    override fun getFlexBasis(): String? = null

    override fun getFlexGrow(): String? = null

    override fun getFlexShrink(): String? = null

    var showDivider = true
        private set
    var cornerRadius = 0
        private set

    lateinit var rows :StaticListRow
        private set

    init {
        parseParams(params)
    }

    /**
     * 解析固定列表布局配置。
     *
     * - showdivider：是否显示分隔线，"1" 为显示，其它为隐藏（默认显示）
     * - cornerradius：列表项圆角（数字字符串，默认 "0"）
     * - rows：行模板
     */
    private fun parseParams(params: JsonObject) {
        showDivider = getJsonStr(params, "showdivider", "1") == "1"
        // A non-integer such as "4.5" is truncated, and text that is not a number gives 0.
        cornerRadius =getJsonStr(params,"cornerradius","0").toFloatOrNull()?.toInt() ?: 0
        // Construction throws when "rows" is missing or is not an object, because nothing here
        // catches it.
        val staticListItem = params.getAsJsonObject("rows")
        if (!staticListItem.has("paddingtop")) staticListItem.addProperty("paddingtop","10")
        if (!staticListItem.has("paddingbottom")) staticListItem.addProperty("paddingbottom","10")
        if (!staticListItem.has("paddingleft")) staticListItem.addProperty("paddingleft","10")
        if (!staticListItem.has("paddingright")) staticListItem.addProperty("paddingright","10")

        // rows is assigned only here, so parseParams must run in init before
        // getRowEventWithTrigger is used.
        rows = StaticListRow(staticListItem)
        if (TextUtils.isEmpty(rows.mode)){
            rows.mode = "basic"
        }
        //设置空串
        rows.style = ""
    }

    /**
     * The first event with a matching trigger wins, and null comes back when none matches.
     */
    fun getRowEventWithTrigger(trigger:String):EventTriggerBean? {
        rows.eventList.forEach {
            if (it.trigger == trigger) {
                return it
            }
        }
        return null
    }

    class StaticListRow(jsonContent: JsonObject) : FormRowBean(jsonContent)
}
