/*
 * Turns one raw rule map into a key, an operator type and an untyped value.
 */
package com.ixrenix.apaas.android.visitflow.model

class VisitWorkRuleModel(raw: Map<String, Any>) {
    val key = raw["key"] as? String ?: ""
    /**
     * A missing, non-string or unrecognised op becomes NONE.
     */
    val op: OPType = when(raw["op"] as? String ?: "") {
        "op_rule_in" -> OPType.IN
        "op_rule_codepath" -> OPType.CODEPATH
        "op_rule_injson" -> OPType.INJSON
        else -> OPType.NONE
    }
    val value = raw["value"]

    enum class OPType {
        NONE, //错误类型
        IN,
        CODEPATH, //code路径
        INJSON //json数组
    }
}
