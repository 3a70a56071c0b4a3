/*
 * Holds a rule's scene, items and photo limits, with isReset and rulevalue left mutable. It also
 * turns Gson values into strings: primitives become text, start/end objects become a range, and
 * anything else becomes empty.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.bean

import com.google.gson.JsonElement
import com.google.gson.JsonNull

/**
 * 规则校验数据，部分字段带有默认值。
 */
data class RuleValidatorData(
    val scenedescr: String?,
    val ruleid: String,
    val ruleitems: ArrayList<Ruleitem>,
    val rulename: String,
    val rulevaluetype: String,
    val sceneid: String,
    val scenemode: String,
    val scenename: String,
    val minphotos: String,
    val maxphotos: String,
    val ruleaisupport: String,
    val scenetips: String?,
    // 是否展示检测详情
    val showdetectdetail: String = "",
    // 采集模式
    val collectmode: String = "",
    // 是否已经被重置过
    var isReset: Boolean = false,
    // 规则值
    var rulevalue: String = "",
)

/**
 * 将基本类型转为字符串；对象类型取 start/end 拼成 "start~end"，两者都为空时返回空串。
 */
@JvmName("toTargetStringOf")
fun toTargetString(element: JsonElement?): String = element.toTargetString()

fun JsonElement?.toTargetString(): String {
    /**
     * A Kotlin null and a JSON null both give "".
     */
    if (this == null || this == JsonNull.INSTANCE) return ""
    return when {
        this.isJsonPrimitive -> this.asString ?: ""
        this.isJsonObject -> {
            val obj = this.asJsonObject
            // A start or end that is a nested object or array counts as empty.
            val start = obj.get("start")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            val end = obj.get("end")?.takeIf { it.isJsonPrimitive }?.asString ?: ""
            // For example, start "1" with no end gives "1~".
            if (start.isEmpty() && end.isEmpty()) "" else "$start~$end"
        }
        else -> ""
    }
}
