/*
 * Holds one condition from a Gson-decoded map, with op mapped to OPType and unknown ops mapped to
 * NONE. The value is kept untyped, so it may be a string, a Double, a list or a map.
 */
package com.ixrenix.apaas.vm.scene.visitflow.model

/**
 * <p> <b>拜访流程条件模型</b></p>
 */
class VisitWorkRuleModel(raw: Map<String, Any?>) {
    /**
     * 操作类型
     */
    enum class OPType {
        NONE, IN, CODEPATH, INJSON
    }

    /**
     * 类型
     */
    val key = raw["key"] as? String ?: ""

    /**
     * 操作类型
     */
    val op = when (raw["op"] as? String ?: "") {
        "op_rule_codepath" -> OPType.CODEPATH
        "op_rule_in" -> OPType.IN
        "op_rule_injson" -> OPType.INJSON
        else -> OPType.NONE
    }

    /**
     * 值
     */
    val value = raw["value"]
}
