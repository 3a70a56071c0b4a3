/*
 * Builds a list widget's settings from its JSON params, keeping flags as "0"/"1" strings with
 * defaults, and turns the optional "rows" object into a row template bean. Lookups by control code
 * or name, and row event lookups, all go through that row bean, so each returns null when "rows"
 * is absent or fails to parse. Parse errors are printed and not thrown.
 */
package com.ixrenix.apaas.vm.model.widget

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean

class FormNormalListBean(params: JsonObject) : FormArrayControlBean(params) {
    var refreshAble: String? // 是否可刷新:0不可刷新;1可刷新
    var checkAble: String
    var hidedivider: String // 是否隐藏分隔线：0不隐藏,1隐藏
    var pageAble: String // 是否可分页:0否;1是;
    var indicatorType: String // 指示类型:0-无;1-单选；2-多选；3-箭头；
    private var isRadio: String // 是否单选样式:0-否;1-是
    var rowStyle: String // 列表当前选中行样式
    var rowbgColor: String = "white" // 列表背景颜色

    var rowBean: ControlBean? = null

    /**
     * Only the exact string "1" counts; the default "0" and any other value give false.
     */
    fun isRadioStyle(): Boolean {
        return isRadio == "1"
    }

    /**
     * Scans the row's events in order and returns the first whose trigger matches; null if there
     * is no row bean or no match.
     */
    fun getRowEventWithTrigger(trigger: String): EventTriggerBean? {
        rowBean?.let { row ->
            for (bean in row.eventList) {
                if (bean.trigger == trigger) {
                    return bean
                }
            }
        }
        return null
    }

    /**
     * Searches only inside the row template, not this list bean itself.
     */
    override fun findModelWithCode(ctrlCode: String): ViewBean? {
        return rowBean?.findModelWithCode(ctrlCode)
    }

    override fun findModelWithName(ctrlName: String): ViewBean? {
        return rowBean?.findModelWithName(ctrlName)
    }

    init {
        rowStyle = ""
        // The "1" default applies only when the key is absent; a present value is kept as read.
        refreshAble = if (params.has("refreshable")) {
            getJsonStr(params, "refreshable")
        } else {
            "1"
        }
        checkAble = getJsonStr(params, "checkable", "0")
        hidedivider = getJsonStr(params, "hidedivider", "0")
        pageAble = getJsonStr(params, "pageable", "1")
        indicatorType = getJsonStr(params, "indicatortype", "0")
        isRadio = getJsonStr(params, "isradio", "0")
        // If "rows" is not an object, this catch leaves rowBean null and rowStyle "".
        try {
            if (params.has("rows")) {
                val attribute = params["rows"].asJsonObject
                // A failed read of style or bgcolor still lets the row bean be built; e.g. "style"
                // present but "bgcolor" missing fails at the bgcolor read, leaving rowStyle set
                // and rowbgColor "white".
                try {
                    if (attribute.has("style")) {
                        rowStyle = attribute["style"].asString
                        val bgColor = attribute["bgcolor"].asString
                        rowbgColor = if (TextUtils.isEmpty(bgColor)) "white" else bgColor
                    } else {
                        if (bgColor == "") {
                            bgColor = "white"
                        }
                        rowbgColor = bgColor
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                // The nested JSON is tagged "row" before createViewBean; a result that is not a
                // ControlBean leaves rowBean null.
                attribute.addProperty("type", "row")
                rowBean = createViewBean(attribute, this) as? ControlBean
                if (TextUtils.isEmpty(rowBean?.getMode())) {
                    rowBean?.setMode("basic")
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
