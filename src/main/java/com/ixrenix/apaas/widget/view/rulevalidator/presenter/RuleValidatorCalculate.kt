/*
 * Computes rule validation results bottom-up over a mutable RuleValidatorData tree, writing "1"
 * (pass), "0" (fail) or "" (not required or not computed) into mConditionvalue fields.
 * recomputeAll sets the order: for each condition, applyToCondition runs the indicator layer, then
 * the object layer, then aggregates the condition; once every condition is done, calcRuleValue
 * walks the condition expression tree. Each layer reads only the results written by the layer
 * below it, so this order must be kept. applyAiResult merges AI recognition values into item
 * values but leaves every mConditionvalue untouched, so results reflect those values only after
 * recomputeAll runs again. The remaining helpers normalize user input and look up per-object
 * targets and operators.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.presenter

import android.util.Log
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.rulevalidator.CalcResult
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Condition
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Indicatordefine
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectItem
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectValue
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Param
import com.ixrenix.apaas.widget.view.rulevalidator.bean.RuleValidatorData
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Targetvalue
import com.ixrenix.apaas.widget.view.rulevalidator.bean.toTargetString
import com.ixrenix.apaas.widget.view.rulevalidator.state.IndicatorKind
import java.math.BigDecimal

private const val TAG = "RuleValidatorCalc"
/**
 * Picks a display name for log lines: a non-empty alias first, then the object names joined by
 * spaces, then a fixed label when applytype is 1, otherwise "".
 */
private fun ObjectItem.productName(applytype: Int): String {
    return objectalias?.takeIf { it.isNotEmpty() }
        ?: objectnames.takeIf { it.isNotEmpty() }?.joinToString(" ")
        ?: if (applytype == 1) "全部本品" else ""
}
/**
 * Formats the value and oriValue pair for log lines, printing a null as empty.
 */
private fun ObjectValue.logValuePair(): String {
    return "value=${value.orEmpty()} oriValue=${oriValue.orEmpty()}"
}
/**
 * These wrappers share a JVM signature with the extension functions above, since an extension
 * receiver becomes the first parameter; JvmName gives them distinct names so both can exist.
 */
@JvmName("productNameOf")
private fun productName(item: ObjectItem, applytype: Int) = item.productName(applytype)
@JvmName("logValuePairOf")
private fun logValuePair(value: ObjectValue) = value.logValuePair()

/**
 * 规则条件校验计算
 *
 * 层级与方法对应：
 *  - 指标层 → [applyToCondition] 前半（calculateIndicators）
 *  - 对象层 → [applyToCondition] 后半（calculateObjects）
 *  - 条件层 → [applyToCondition] 收尾（conditionvalue 聚合）
 *  - 顶层规则 → [calcRuleValue]
 *  - 场景不匹配 → [applySceneMismatch]
 *  - AI 识别结果合并 → [applyAiResult]
 *  - 计算入口编排 → [recomputeAll]
 */
object RuleValidatorCalculate {

    // ==========================================================
    // 整体状态判断
    // ==========================================================

    /** 规则下所有指标均为手填（inputmode == "0"） */
    fun isAllManual(data: RuleValidatorData?): Boolean {
        // A null data returns true right away; an empty indicator list also returns true because
        // all() on an empty list is true. A null inputmode counts as not manual.
        val indicators = data?.ruleitems
            ?.flatMap { it.conditions }
            ?.flatMap { it.indicatordefines }
            ?: return true
        return indicators.all { (it.inputmode ?: "") == "0" }
    }

    /** 规则下存在手填指标（inputmode == "0"） */
    fun hasManual(data: RuleValidatorData?): Boolean {
        // A null data or an empty indicator list returns false.
        val indicators = data?.ruleitems
            ?.flatMap { it.conditions }
            ?.flatMap { it.indicatordefines }
            ?: return false
        return indicators.any { (it.inputmode ?: "") == "0" }
    }

    // ==========================================================
    // 工具函数
    // ==========================================================

    fun formatClean(value: Float): String {
        // Infinity or NaN formats as "".
        if (value.isInfinite() || value.isNaN()) return ""
        // Whole numbers lose the ".0" through BigInteger, so 3.0f gives "3". Fractions use
        // Float.toString, so 2.5f gives "2.5", but a very small fraction may come out in exponent
        // form such as "1.0E-4".
        return if (value % 1 == 0f) BigDecimal(value.toDouble()).toBigInteger().toString() else value.toString()
    }

    // Scales by 100, rounds half-up to decimalDigits and strips trailing zeros. For example,
    // "0.1234" gives "12.34%", "0.5" gives "50%", and text that is not a number gives "".
    fun toPercent(number: String, decimalDigits: Int = 2): String =
        number.toDoubleOrNull()
            ?.let { BigDecimal(it * 100).setScale(decimalDigits, BigDecimal.ROUND_HALF_UP).stripTrailingZeros().toPlainString() + "%" }
            ?: ""

    // Divides exactly through BigDecimal, so "12.5" becomes "0.125". A NumberFormatException from
    // either string is logged and turned into "0".
    fun divideString(number: String, divide: String = "100"): String {
        return try {
            val bigA = BigDecimal(number)
            val bigB = BigDecimal(divide)
            // With a scale of 10, a result is cut to ten decimal places: "1" divided by "3" gives
            // "0.3333333333".
            val result = bigA.divide(bigB, 10, BigDecimal.ROUND_HALF_UP)
            result.stripTrailingZeros().toPlainString()
        } catch (e: NumberFormatException) {
            Log.w("RuleValidatorCalculate", "divideString 数字格式异常: number=$number divide=$divide", e)
            "0"
        }
    }

    /**
     * 把用户输入统一规范化为内部存储值（先去掉空白与 %，空或 "--" 返回空）。
     * 百分比指标：/100（为 0 时返回空）；NUMBER：格式化为整数或原始小数；
     * BOOL：是→"1"；否→"0"；其他：空。
     */
    fun normalizeInput(raw: String, kind: IndicatorKind): String {
        // Every "%" is removed, so "45%" and "45" normalize to the same value.
        val cleaned = raw.trim().replace("%", "")
        if (cleaned.isEmpty() || cleaned == "--") return ""
        return when (kind) {
            // Only the two fixed words are accepted; any other text, including "1", gives "".
            IndicatorKind.BOOL -> when (cleaned) {
                "是" -> "1"
                "否" -> "0"
                else -> ""
            }
            IndicatorKind.PERCENT -> {
                val num = SafeParser.safeToFloat(cleaned)
                // "45%" becomes "45" and then "0.45". A value that SafeParser reads as 0 is stored
                // as "", the same as no input.
                if (num == 0f) "" else divideString(cleaned)
            }
            IndicatorKind.NUMBER -> {
                // Decimal text keeps its exact value with trailing zeros removed, so "12.50" gives
                // "12.5" and "100" stays "100". The SafeParser and formatClean path runs only when
                // the text is not a BigDecimal literal.
                cleaned.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString()
                    ?: formatClean(SafeParser.safeToFloat(cleaned))
            }
        }
    }

    /** 构建 objectid→Targetvalue 索引 */
    fun targetIndex(define: Indicatordefine): Map<String, Targetvalue> =
        define.targetvalues.filter { it.objectid.isNotEmpty() }.associateBy { it.objectid }

    /**
     * 获取目标值元素：objectId 非空时按 objectId 查找，否则按 objectIndex 取。
     */
    fun rowTarget(define: Indicatordefine, objectIndex: Int, objectId: String): com.google.gson.JsonElement? {
        // The index drops entries with an empty objectid and is rebuilt on every call. associateBy
        // keeps the last entry for a repeated objectid.
        if (objectId.isNotEmpty()) return targetIndex(define)[objectId]?.value
        // The positional fallback counts all targetvalues, including those with objectids, and
        // gives null when the index is out of range.
        return define.targetvalues.getOrNull(objectIndex)?.value
    }

    // Takes a prebuilt index, so calculateIndicators builds the map once per indicator rather than
    // once per object.
    fun rowTargetById(index: Map<String, Targetvalue>, objectId: String): com.google.gson.JsonElement? =
        index[objectId]?.value

    /** 获取比较运算符：objectId 非空时按 objectId 查找，否则按 objectIndex 取 */
    fun rowOperator(define: Indicatordefine, objectIndex: Int, objectId: String): String? {
        // Uses the same lookup rules as rowTarget but returns the operator.
        if (objectId.isNotEmpty()) return targetIndex(define)[objectId]?.operator
        return define.targetvalues.getOrNull(objectIndex)?.operator
    }

    fun rowOperatorById(index: Map<String, Targetvalue>, objectId: String): String? =
        index[objectId]?.operator

    /** 判断某指标在对应产品上是否为非必填（target 为空） */
    fun isNotRequired(define: Indicatordefine, objectIndex: Int, objectId: String): Boolean =
        toTargetString(rowTarget(define, objectIndex, objectId)).isEmpty()

    // ==========================================================
    // 统一入口：重算全部
    // ==========================================================

    fun recomputeAll(data: RuleValidatorData?, sceneMatch: String) {
        // A null data is a no-op and leaves rulevalue unchanged.
        if (data == null) return
        val ruleaiSupport = data.ruleaisupport ?: ""
        // Every condition is computed before calcRuleValue runs, because the expression tree reads
        // each condition's mConditionvalue.
        data.ruleitems.forEach { ruleitem ->
            ruleitem.conditions.forEach { condition ->
                applyToCondition(condition)
                // Only writes a log line; the forced "0" for a scene mismatch happens in
                // calcRuleValue.
                applySceneMismatch(condition, ruleaiSupport, sceneMatch)
            }
        }
        data.rulevalue = calcRuleValue(data, sceneMatch)
    }

    // ==========================================================
    // 场景不匹配（调用方：recomputeAll）
    // ==========================================================

    /**
     * 场景不匹配提示：仅写日志，不覆盖 mConditionvalue，由 [calcRuleValue] 统一处理。
     *
     * - `ruleAiSupport!="1"`：不处理
     * - `sceneMatch==""`：跳过
     * - 其他（`sceneMatch!="1"`）：场景不匹配，记录 WARN 日志
     */
    fun applySceneMismatch(condition: Condition, ruleAiSupport: String, sceneMatch: String) {
        if (ruleAiSupport != "1") return
        // An empty sceneMatch counts as unknown and "1" as a match; calcRuleValue uses the same
        // guard.
        if (sceneMatch.isEmpty() || sceneMatch == "1") return
        Log.w(
            "RuleValidatorCalc",
            "[场景不匹配-提示] 条件=${condition.conditionname} ruleaisupport=$ruleAiSupport sceneMatch=$sceneMatch → 该 condition mConditionvalue 保持原值（不覆盖）；最顶层 calcRuleValue 会统一判 \"0\""
        )
    }

    // ==========================================================
    // AI 识别后数据合并
    // ==========================================================

    /**
     * 将 AI 返回的[CalcResult]合并至[data]。
     *
     * 只改指标值本身，不动 `conditionvalue` 相关字段：
     *  1. `value` / `oriValue` / `lastValue`：仅当 `value == oriValue`（用户未改）时更新
     *     - 手动输入(0) 或无 objectid → 清空
     *     - 其他 → 按 objectid 取 AI 识别值
     *  2. `indicatorvalue_ai`：AI 返回结果写回指标定义
     */
    fun applyAiResult(data: RuleValidatorData?, result: CalcResult) {
        // A null data is a no-op.
        if (data == null) return
        // A condition with no matching conditionkey in result.result, or with a null result list,
        // is skipped entirely, including its indicatorvalue_ai.
        data.ruleitems.forEach { ruleitem ->
            ruleitem.conditions.forEach { condition ->
                val conditionItem = result.result
                    ?.find { it.conditionkey == condition.conditionkey } ?: return@forEach

                (conditionItem.indicatorvalues ?: emptyList()).forEach { iv ->
                    // —— 第 1 步：更新 value / oriValue ——
                    val aiValues = iv.indicatorvalue_ai ?: emptyList()
                    // AI values are keyed by objectid. Entries without one are dropped, and for a
                    // repeated objectid the last entry wins.
                    val objectIdAiMap = aiValues
                        .filter { (it.objectid ?: "").isNotEmpty() }
                        .associateBy { it.objectid }

                    val indicatorDefine = condition.indicatordefines
                        .find { it.indicatorid == iv.indicatorid }
                    // An indicator with no matching define gets mode "", so it is treated as
                    // AI-filled.
                    val mode = indicatorDefine?.inputmode ?: ""
                    val isManual = mode == "0"

                    condition.objects.forEach { obj ->
                        val item = obj.mValueList.find { it.indicatorid == iv.indicatorid } ?: return@forEach
                        // Manual indicators, objects without an objectid and objects missing from
                        // the AI map all get "", so the AI result clears their unedited values.
                        val newValue: String = if (!isManual && obj.objectid.isNotEmpty()) {
                            objectIdAiMap[obj.objectid]?.value ?: ""
                        } else {
                            ""
                        }
                        // A null is treated as "", so a null value paired with an empty oriValue
                        // still counts as unedited.
                        val oldValue = item.value ?: ""
                        val oldOriValue = item.oriValue ?: ""
                        // 仅当用户未曾编辑 value 时应用 AI 更新；否则保留用户编辑
                        if (oldValue == oldOriValue) {
                            // All three fields are set together, so value equals oriValue again
                            // afterwards; later AI results keep overwriting until the user edits
                            // the value.
                            item.value = newValue
                            item.oriValue = newValue
                            item.lastValue = item.value
                        }
                    }
                }

                // —— 第 2 步：写回 indicatorvalue_ai 到指标定义 ——
                condition.indicatordefines.forEach { define ->
                    conditionItem.indicatorvalues.find { it.indicatorid == define.indicatorid }
                        ?.also { define.indicatorvalue_ai = it }
                }
            }
        }
    }

    // ==========================================================
    // 指标层计算
    // 逐指标按比较运算符计算是否达标，结果写入对应 ObjectValue 的 mConditionvalue
    // ==========================================================

    fun calculateIndicators(condition: Condition) {
        // The target index is built once per indicator and reused for every object.
        condition.indicatordefines.forEach { indicator ->
            val targetIndex = targetIndex(indicator)
            // objectIndex is used only for the positional fallback, when an object has no
            // objectid.
            condition.objects.forEachIndexed { objectIndex, obj ->
                val item = obj.mValueList.find { it.indicatorid == indicator.indicatorid } ?: return@forEachIndexed
                // mConditionvalue：1 达标 / 0 不达标 / ""（非必填）
                // 这里只写 mConditionvalue，不改 value/oriValue
                val target = if (obj.objectid.isNotEmpty()) {
                    rowTargetById(targetIndex, obj.objectid)
                } else {
                    rowTarget(indicator, objectIndex, "")
                }
                // 非必填：目标为空 → 该指标不参与计算
                if (toTargetString(target).isEmpty()) {
                    // "" marks the indicator as not required; calculateObjects filters these
                    // entries out.
                    item.mConditionvalue = ""
                    Log.d(
                        "RuleValidatorCalc",
                        "[指标层] 条件=${condition.conditionname} 产品=${productName(obj, condition.applytype)} " +
                        "指标=${indicator.indicatorname} 目标=空 → 非必填，跳过（mConditionvalue=\"\")"
                    )
                    return@forEachIndexed
                }
                val raw = item.value ?: ""
                // 读值为空 → 视为不达标（= 0）
                if (raw.isEmpty()) {
                    // A required indicator with no value fails ("0") rather than staying
                    // uncomputed.
                    item.mConditionvalue = "0"
                    Log.d(
                        "RuleValidatorCalc",
                        "[指标层] 条件=${condition.conditionname} 产品=${productName(obj, condition.applytype)} " +
                        "指标=${indicator.indicatorname} 目标=${toTargetString(target)} 实/识结果=空 → 不达标（mConditionvalue=\"0\"）"
                    )
                    return@forEachIndexed
                }
                val current = SafeParser.safeToFloat(raw)
                // The operator is found by the same objectid-or-position rule used for the target.
                val op: String? = if (obj.objectid.isNotEmpty()) {
                    rowOperatorById(targetIndex, obj.objectid)
                } else {
                    rowOperator(indicator, objectIndex, "")
                }
                // 指标层输出为 "1" 达标 / "0" 不达标
                val meets = compareByOperator(op, current, target)
                item.mConditionvalue = if (meets) "1" else "0"
                Log.d(
                    "RuleValidatorCalc",
                    "[指标层] 条件=${condition.conditionname} 产品=${productName(obj, condition.applytype)} " +
                    "指标=${indicator.indicatorname} 目标=${toTargetString(target)} 实/识结果=${logValuePair(item)} " +
                    "当前值=$current op=$op → ${if (meets) "达标" else "不达标"}（mConditionvalue=\"${item.mConditionvalue}\"）"
                )
            }
        }
    }

    // "between" checks an inclusive range from parseRange. Every other operator compares against
    // the target parsed as a Float, and a null or unknown operator falls back to greater-than:
    // with value 5 and target "5", "ge" passes but a null operator fails. "eq" compares Floats
    // exactly.
    private fun compareByOperator(operatorKey: String?, value: Float, target: com.google.gson.JsonElement?): Boolean {
        if (operatorKey == "between") {
            val (start, end) = parseRange(target)
            // A missing or non-numeric bound fails the check.
            return start != null && end != null && value >= start && value <= end
        }
        val tv = SafeParser.safeToFloat(toTargetString(target))
        return when (operatorKey) {
            "eq" -> value == tv
            "ne" -> value != tv
            "gt" -> value > tv
            "ge" -> value >= tv
            "lt" -> value < tv
            "le" -> value <= tv
            else -> value > tv
        }
    }

    // A target that is not a JSON object gives (null, null). Bounds are read as primitive strings,
    // so both {"start":"1"} and {"start":1} work; with {"start":1,"end":5}, a value of 5 passes.
    private fun parseRange(target: com.google.gson.JsonElement?): Pair<Float?, Float?> {
        val obj = target as? com.google.gson.JsonObject ?: return null to null
        val start = obj.get("start")?.takeIf { it.isJsonPrimitive }?.asString?.toFloatOrNull()
        val end = obj.get("end")?.takeIf { it.isJsonPrimitive }?.asString?.toFloatOrNull()
        return start to end
    }

    // ==========================================================
    // 对象层计算
    // 逐对象按 AND/OR 聚合本条件内指标结果，结果写入 object 的 mConditionvalue
    // ==========================================================

    /** 按 indicatorsExpression 的运算符（"1" 为 AND，否则 OR）聚合非空的指标层结果 */
    fun calculateObjects(condition: Condition) {
        // Only "1" means AND; any other value, including null, means OR.
        val outerAnd = condition.indicatorsExpression.operator == "1"
        val expr = if (outerAnd) "AND" else "OR"
        condition.objects.forEach { obj ->
            val values = obj.mValueList.map { it.mConditionvalue ?: "" }
                .filter { it.isNotEmpty() }
            // With no indicator results, because every indicator is not required or the list is
            // empty, the object stays "".
            if (values.isEmpty()) {
                obj.mConditionvalue = ""
                Log.d(
                    "RuleValidatorCalc",
                    "[对象层] 条件=${condition.conditionname} 产品=${productName(obj, condition.applytype)} " +
                    "$expr 聚合 指标结果=$values → 该对象无参与计算的指标，跳过（mConditionvalue=\"\"）"
                )
            } else {
                obj.mConditionvalue = if (outerAnd) {
                    // With AND, ["1","0"] gives "0"; with OR, the same list gives "1".
                    if (values.any { it == "0" }) "0" else "1"
                } else {
                    if (values.any { it == "1" }) "1" else "0"
                }
                Log.d(
                    "RuleValidatorCalc",
                    "[对象层] 条件=${condition.conditionname} 产品=${productName(obj, condition.applytype)} " +
                    "$expr 聚合 指标结果=$values → ${if (obj.mConditionvalue == "1") "达标" else "不达标"}（mConditionvalue=\"${obj.mConditionvalue}\"）"
                )
            }
        }
    }

    // ==========================================================
    // 条件层计算
    // 对象级 mConditionvalue 聚合，写入 condition 的 mConditionvalue
    // ==========================================================

    /**
     * 计算单个条件。
     *
     * - 有任一实/识结果时：依次计算指标层、对象层，再聚合条件层（不动 value/oriValue）
     * - 全部为空时：算法字段置空（保留 value/oriValue）
     */
    fun applyToCondition(condition: Condition) {
        // The check looks at value, not at results, so one filled value anywhere triggers the full
        // calculation; objects left empty then fail their required indicators.
        val hasAnyValue = condition.objects.any { obj -> obj.mValueList.any { !it.value.isNullOrEmpty() } }
        if (!hasAnyValue) {
            // 所有指标的 value 都为空：显式清空算法字段（不动 value/oriValue）
            for (o in condition.objects) {
                for (i in o.mValueList) {
                    i.mConditionvalue = ""
                }
                o.mConditionvalue = ""
            }
            condition.mConditionvalue = ""
            Log.d(
                "RuleValidatorCalc",
                "[条件层] 条件=${condition.conditionname} 所有对象实/识结果均为空 → 整体清空未算（mConditionvalue=\"\"）"
            )
            return
        }
        // calculateObjects reads the item results this call writes, so it must run second.
        calculateIndicators(condition)
        calculateObjects(condition)

        // 条件层：任一对象不达标 → "0"；全部对象有结果 → "1"；否则未算（""）
        val objectResults = condition.objects
            .filter { it.mValueList.isNotEmpty() }
            .map { it.mConditionvalue ?: "" }
        val conditionResult = when {
            // Objects without items are excluded from objectResults; if no object has items, the
            // result is "".
            condition.objects.none { it.mValueList.isNotEmpty() } -> ""   // 无对象层数据
            // Any "0" wins even next to empty results: ["1","0",""] gives "0", ["1",""] gives "",
            // and ["1","1"] gives "1".
            objectResults.any { it == "0" } -> "0"
            objectResults.all { !it.isNullOrEmpty() } -> "1"
            else -> ""   // 有空值：条件层未算
        }

        condition.mConditionvalue = conditionResult
        Log.d(
            "RuleValidatorCalc",
            "[条件层] 条件=${condition.conditionname} 对象聚合结果=$objectResults → ${conditionDisplay(condition)}（mConditionvalue=\"${condition.mConditionvalue}\"）"
        )
    }

    // Maps the condition result to a log label.
    private fun conditionDisplay(condition: Condition): String = when (condition.mConditionvalue) {
        "1" -> "达标"
        "0" -> "不达标"
        else -> "未算"
    }

    // ==========================================================
    // 顶层规则：根据 conditions 与 conditionexpression 计算规则结果
    // ==========================================================

    fun calcRuleValue(data: RuleValidatorData, sceneMatch: String): String {
        // Only the first rule item is evaluated. A missing expression or an empty condition list
        // gives "".
        val ruleitem = data.ruleitems.firstOrNull() ?: return ""
        val rootExpr = ruleitem.conditionExpression ?: return ""
        val conditions = ruleitem.conditions
        if (conditions.isEmpty()) return ""

        // —— 场景不匹配：顶层强制不达标 ——
        // 守卫：sceneMatch == "" 跳过（与 applySceneMismatch 保持一致）
        if (data.ruleaisupport == "1" && sceneMatch.isNotEmpty() && sceneMatch != "1") {
            // This return comes before the empty-value check, so under a scene mismatch even a
            // rule with no values reports "0".
            Log.d(
                "RuleValidatorCalc",
                "[顶层规则] ruleaisupport=${data.ruleaisupport} sceneMatch=$sceneMatch → 场景不匹配，强制不达标（rulevalue=\"0\"）"
            )
            return "0"
        }

        // —— 所有条件实/识结果均为空：不计算，直接返回 "" ——
        val hasAnyValue = conditions.any { cond -> cond.objects.any { obj -> obj.mValueList.any { !it.value.isNullOrEmpty() } } }
        // Uses the same any-value test as applyToCondition, applied across every condition.
        if (!hasAnyValue) {
            Log.d(
                "RuleValidatorCalc",
                "[顶层规则] 所有条件实/识结果均为空 → 整条规则未算（rulevalue=\"\"）"
            )
            return ""
        }

        // A null params list becomes empty, which evaluateExprNode turns into "".
        val result = evaluateExprNode(rootExpr.operator, rootExpr.params ?: emptyList(), conditions)
        Log.d(
            "RuleValidatorCalc",
            "[顶层规则] 规则名=${data.rulename} 顶层 op=${if (rootExpr.operator == "1") "AND" else "OR"} → ${if (result == "1") "达标" else if (result == "0") "不达标" else "未算"}（rulevalue=\"$result\"）"
        )
        return result
    }

    // Recursive: a param with no children is a leaf that reads its condition's result by
    // conditionkey, and an unknown key reads as "". If every child is "", the node is "";
    // otherwise "" counts as "0". With AND, ["1",""] gives "0"; with OR, it gives "1".
    private fun evaluateExprNode(operator: String?, params: List<Param>, conditions: List<Condition>): String {
        if (params.isEmpty()) return ""
        val childResults: List<String> = params.map { child ->
            val children = child.params
            if (children.isEmpty()) {
                conditions.find { it.conditionkey == child.conditionkey }
                    ?.mConditionvalue ?: ""   // "1" → 达标, "0" → 不达标, "" → 未算
            } else {
                evaluateExprNode(child.operator, children, conditions)
            }
        }
        // 子结果全部为空 → 未算；否则空值按 "0"（不达标）参与 AND/OR
        if (childResults.all { it.isEmpty() }) return ""
        val normalized = childResults.map { if (it.isEmpty()) "0" else it }
        // As in the object layer, "1" means AND and anything else means OR.
        return if (operator == "1") (if (normalized.contains("0")) "0" else "1")
        else (if (normalized.contains("1")) "1" else "0")
    }
}
