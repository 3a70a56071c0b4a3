/*
 * Parses a workflow submit action in its constructor. It reads the queue, mode and logiccode
 * strings, fills the getter and setter lists with DataGetterBean and DataSetterBean entries, and
 * reads a nested nextstep object. NextStepBean describes where the flow goes next, including a
 * laststepeffect flag and StepLinkBean links that Gson maps by field name.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

/**
 * 工作流提交动作
 */
class VisitWorkDataSubmitBean(params: JsonObject) : ActionBean(params) {

    /*数据队列名*/
    val queue: String
    /*数据操作模式*/
    val mode: String

    /*逻辑代码*/
    val logicCode: String
    /*next的步骤*/
    val nextStep: NextStepBean
    /*存值的数据格式 也就是array 里面为DataGetterBean 和 DataSetterBean 两个类*/
    private val _getter = mutableListOf<DataGetterBean>()
    /**
     * Builds a new array from the list on each access, so callers cannot change the backing list
     * through it.
     */
    val getter: Array<DataGetterBean>
        get() = _getter.toTypedArray()
    private val _setter = mutableListOf<DataSetterBean>()
    val setter: Array<DataSetterBean>
        get() = _setter.toTypedArray()

    init {
        queue = getAsString(params, "queue")

        mode = getAsString(params, "mode")

        logicCode = getAsString(params, "logiccode")

        for (item in getAsArray(params, "getter")) {
            // asJsonObject throws if an array element is not a JSON object.
            _getter.add(DataGetterBean(item.asJsonObject))
        }
        for (item in getAsArray(params, "setter")) {
            _setter.add(DataSetterBean(item.asJsonObject))
        }

        nextStep = NextStepBean(getAsObject(params, "nextstep"))

    }

    class NextStepBean(params: JsonObject) : BaseBean(params) {
        /*跳转页面的type*/
        val type: String
        /*要跳转的page的code*/
        val pageCode: String
        /*多页面*/
        val pageCount: String

        var laststepeffect: Boolean = true

        /*条件跳转的条件*/
        val condition: String
        //判断跳转的时候用的flow
        val links: MutableList<StepLinkBean> = mutableListOf()

        init {
            type = getAsString(params, "type")
            pageCode = getAsString(params, "pagecode")
            pageCount = getAsString(params, "pagecount")
            // True for "true", "1" or an empty value; any other text gives false, for example "1"
            // gives true and "0" gives false.
            laststepeffect =
                getAsString(params, "laststepeffect") == "true" || getAsString(
                    params,
                    "laststepeffect"
                ) == "1" || getAsString(params, "laststepeffect") == ""
            condition = getAsString(params, "condition")
            for (item in getAsArray(params, "links")) {
                // Gson fills condition, stepname and flowname from matching JSON keys; keys that
                // are absent keep their empty defaults.
                links.add(Gson().fromJson(item, StepLinkBean::class.java))
            }
        }

    }

    class StepLinkBean {
        var condition: String = ""
        var stepname: String = ""
        var flowname: String = ""
    }

}
