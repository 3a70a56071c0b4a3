/*
 * Describes a server-side cache query as a data container control code plus one condition object.
 * The condition's "properties" array of arrays becomes a two-level array of property beans. Each
 * property bean carries its own comparison, separate from the condition-level one.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

/**
 * 服务端的缓存查询Bean
 */
internal class CacheDataRequestBean(param: JsonObject) : ActionBean(param) {
    /**
     * 数据容器控件
     */
    val containerCtrlCode: String = getAsString(param, "containerctrlcode")
    /**
     * 获取条件
     */
    val conditions: ConditionBean = ConditionBean(getAsObject(param, "conditions"))

    /**
     * Built from the "conditions" object. Name, ctrlcode and comparison are plain strings, while
     * properties keeps the nested grouping of the JSON.
     */
    class ConditionBean(param: JsonObject) : BaseBean(param) {
        /**
         * 对象名称（唯一编码） 应该存在的是固定值，比如layer等
         */
        val name: String = getAsString(param, "name")
        /**
         * 控件code
         */
        val ctrlCode: String = getAsString(param, "ctrlcode")
        /**
         * 与侧的对比运算符，值为 > < <= >= != 或为空、获取条件之间是 AND
         * 关系不能添加关系符号，或单独使用
         */
        val comparison: String = getAsString(param, "comparison")
        // The outer array keeps the JSON grouping and each inner array keeps element order. For
        // example, [[a,b],[c]] becomes two rows of sizes 2 and 1.
        val properties: Array<Array<ConditionPropertyBean>>
        init {
            val properties = mutableListOf<Array<ConditionPropertyBean>>()
            getAsArray(param, "properties").forEach {
                // Each element must itself be a JSON array. Otherwise Gson's asJsonArray throws,
                // which aborts construction of the whole bean.
                val asJsonArray = it.asJsonArray

                val itemConditions = mutableListOf<ConditionPropertyBean>()
                // Every inner item must be a JSON object, or Gson's asJsonObject throws.
                asJsonArray.forEach { item ->
                    val asJsonObject = item.asJsonObject
                    itemConditions.add(ConditionPropertyBean(asJsonObject))
                }
                properties.add(itemConditions.toTypedArray())
            }
            this.properties = properties.toTypedArray()
        }
        // Extends DataPropertyBean with a comparison read from the same property object.
        class ConditionPropertyBean(param: JsonObject) : DataPropertyBean(param) {
            val comparison: String?
            init {
                this.comparison = getAsString(param, "comparison")
            }
        }
    }

}
