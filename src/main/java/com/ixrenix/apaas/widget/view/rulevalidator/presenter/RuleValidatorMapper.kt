/*
 * Turns a possibly null RuleValidatorData and a RuntimeState into one RuleUiState for the rule
 * validation widget, keeping no state between calls. toUiState first works out the overall badge
 * from the rule value and the runtime phase, and derives the background, header and AI detail
 * entry from that badge. It then builds the groups. When the first rule item has a condition
 * expression, each top-level expression node becomes one group. Otherwise each condition becomes
 * its own group. Every group expands into condition rows, each row into objects, and each object
 * into indicator cells. The read-only flag, the manual error keys and the group-level editing
 * flags are passed down each level as plain arguments.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.presenter

import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Condition
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ConditionExpression
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Indicatordefine
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectItem
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectValue
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Param
import com.ixrenix.apaas.widget.view.rulevalidator.bean.RuleValidatorData
import com.ixrenix.apaas.widget.view.rulevalidator.bean.toTargetString
import com.ixrenix.apaas.widget.view.rulevalidator.state.AiDetailEntry
import com.ixrenix.apaas.widget.view.rulevalidator.state.BgStyle
import com.ixrenix.apaas.widget.view.rulevalidator.state.Editability
import com.ixrenix.apaas.widget.view.rulevalidator.state.EditingUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.ExpandUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.HeaderUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.IndicatorHeaderSpan
import com.ixrenix.apaas.widget.view.rulevalidator.state.IndicatorKind
import com.ixrenix.apaas.widget.view.rulevalidator.state.IndicatorStatus
import com.ixrenix.apaas.widget.view.rulevalidator.state.InputSpec
import com.ixrenix.apaas.widget.view.rulevalidator.state.ResultLabel
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleBadge
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleConditionUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleGroupUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleIndicatorUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleObjectUi
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiState

/**
 * 纯函数映射：`(RuleValidatorData?, RuntimeState) -> RuleUiState`。
 *
 * 无 View/Context 依赖，无副作用。
 */
object RuleValidatorMapper {

    /**
     * Single entry point; every other member is private and reached only from here.
     */
    fun toUiState(data: RuleValidatorData?, runtime: RuntimeState): RuleUiState {
        // With no data the header stays visible with empty text, while the expand control and all
        // groups are absent.
        if (data == null) {
            // 无数据 → 空态占位
            return RuleUiState(
                ruleName = "",
                header = HeaderUi("", R.color.text2, showLoading = false, showErrorIcon = false, visible = true),
                badge = RuleBadge.HIDDEN,
                backgroundStyle = BgStyle.NORMAL,
                aiDetailEntry = AiDetailEntry.HIDDEN,
                expand = ExpandUi(visible = false, expanded = false),
                showTipsIcon = false,
                groups = emptyList()
            )
        }

        // The overall rule value comes back as a string, and only "1" and "0" produce a badge.
        val ruleValue = RuleValidatorCalculate.calcRuleValue(data, runtime.sceneMatch)
        // The badge is suppressed outside Idle, e.g. a rule value of "1" while Uploading still
        // gives HIDDEN, so no verdict shows during work in progress.
        val badge = when {
            runtime.phase !is Phase.Idle -> RuleBadge.HIDDEN
            ruleValue == "1" -> RuleBadge.QUALIFIED
            ruleValue == "0" -> RuleBadge.UNQUALIFIED
            else -> RuleBadge.HIDDEN
        }
        // The background maps one to one onto the badge, so it can never disagree with it.
        val bgStyle = when (badge) {
            RuleBadge.QUALIFIED -> BgStyle.QUALIFIED
            RuleBadge.UNQUALIFIED -> BgStyle.UNQUALIFIED
            RuleBadge.HIDDEN -> BgStyle.NORMAL
        }

        // Both header and AI entry take the badge, so the badge must be computed before them.
        val header = toHeaderUi(data, runtime, badge)
        val aiDetailEntry = toAiDetailEntry(data, runtime, badge)

        // Only the first rule item is read; with an empty ruleitems list the expression is null
        // and conditions are empty, which yields no groups and hides the expand control.
        val conditionExpression = data.ruleitems.firstOrNull()?.conditionExpression
        val conditions = data.ruleitems.firstOrNull()?.conditions ?: emptyList()
        val allManual = RuleValidatorCalculate.isAllManual(data)
        // 全手动且无识别能力（ruleaisupport==0）
        val manualSuppress = allManual && data.ruleaisupport == "0"
        // 非「全手动+无识别能力」且尚未拍照时隐藏改值入口
        val suppressModifyEntry = !manualSuppress && !runtime.hasPhoto
        // Example: when the rule is not all-manual and no photo exists, suppressModifyEntry is
        // true, which forces every group's groupHasResult to false and hides the edit button in
        // the non-editing state.
        val groups = toGroups(conditionExpression, conditions, runtime.isReadOnly,
            runtime.manualErrorKeys, suppressModifyEntry)

        // Expand visibility depends only on whether any group was built; showTipsIcon is true only
        // for non-null, non-empty scenetips.
        return RuleUiState(
            ruleName = data.rulename,
            header = header,
            badge = badge,
            backgroundStyle = bgStyle,
            aiDetailEntry = aiDetailEntry,
            expand = ExpandUi(
                visible = groups.isNotEmpty(),
                expanded = runtime.isExpanded,
                autoExpandPending = runtime.autoExpandPending
            ),
            showTipsIcon = data.scenetips.isNullOrEmpty().not(),
            groups = groups
        )
    }

    // ── HeaderUi 派生 ──────────────────────────────────────────────────────────
    private fun toHeaderUi(data: RuleValidatorData, runtime: RuntimeState, badge: RuleBadge): HeaderUi {
        // Once a badge is shown in Idle, the whole header is hidden because the badge itself
        // carries the result.
        if (badge != RuleBadge.HIDDEN && Phase.Idle == runtime.phase) {
            return HeaderUi("", R.color.text2, showLoading = false, showErrorIcon = false, visible = false)
        }
        // The when covers every Phase case, so a new phase type must be added here.
        return when (val p = runtime.phase) {
            Phase.Idle -> HeaderUi(idleText(data, runtime), R.color.text2, showLoading = false, showErrorIcon = false, visible = true)
            Phase.Uploading -> HeaderUi("正在上传照片...", R.color.text2, showLoading = true, showErrorIcon = false, visible = true)
            Phase.Detecting -> HeaderUi("提交识别", R.color.text2, showLoading = true, showErrorIcon = false, visible = true)
            is Phase.Calcing -> HeaderUi("正在计算规则结果...", R.color.text2, showLoading = true, showErrorIcon = false, visible = true)
            is Phase.Failed -> {
                // The Detect and Calc failures share one message; only an upload failure is worded
                // differently.
                val text = when (p.stage) {
                    FailedStage.Upload -> "照片上传失败"
                    FailedStage.Detect, FailedStage.Calc -> "照片识别失败"
                }
                // Retry is always shown on failure but is disabled when the view is read-only.
                HeaderUi(text, R.color.red, showLoading = false, showErrorIcon = true, visible = true, showRetry = true, retryEnabled = runtime.isReadOnly.not())
            }
        }
    }

    /**
     * Example: all-manual with ruleaisupport "1" and no photo yet gives "等待照片拍摄"; after a photo is
     * taken the same rule gives "待录入".
     */
    private fun idleText(data: RuleValidatorData, runtime: RuntimeState): String =
        // 全手动 + (无需识别 或 已拍照) → "待录入"
        if (RuleValidatorCalculate.isAllManual(data) && (data.ruleaisupport == "0" || runtime.hasPhoto)) "待录入"
        else "等待照片拍摄"

    // ── AiDetailEntry 派生 ─────────────────────────────────────────────────────
    // 显隐 = showdetectdetail!=0 ∧ phase==Idle ∧ 已拍照 ∧ (hasPhotoDetectCond ∨ (allManual ∧ ruleaisupport==1))；
    // 有角标时在顶栏显示，无角标时仅全手动分支内联显示。
    private fun toAiDetailEntry(data: RuleValidatorData, runtime: RuntimeState, badge: RuleBadge): AiDetailEntry {
        // Only the exact string "0" hides the entry; null or any other value falls through to the
        // checks below.
        if (data.showdetectdetail == "0") return AiDetailEntry.HIDDEN
        // The entry is only offered in Idle, matching the badge rule in toUiState.
        if (runtime.phase != Phase.Idle) return AiDetailEntry.HIDDEN

        val conditions = data.ruleitems.firstOrNull()?.conditions.orEmpty()
        // True when some indicator has a non-empty AI value list and is not manual input
        // (inputmode other than "0").
        val hasPhotoDetectCond = conditions.any { condition ->
            condition.indicatordefines.any { def ->
                (def.indicatorvalue_ai?.indicatorvalue_ai?.isNotEmpty() == true) && def.inputmode != "0"
            }
        }
        val isAllManual = RuleValidatorCalculate.isAllManual(data)

        // With a badge, either photo-detected indicators or an all-manual rule that supports
        // recognition puts the entry in the top bar; both cases need a photo.
        return if (badge != RuleBadge.HIDDEN) {
            when {
                hasPhotoDetectCond && runtime.hasPhoto -> AiDetailEntry.TOP_BAR
                isAllManual && data.ruleaisupport == "1" && runtime.hasPhoto -> AiDetailEntry.TOP_BAR
                else -> AiDetailEntry.HIDDEN
            }
        } else {
            // 无角标：全手动且支持识别，拍照后内联显示
            if (isAllManual && data.ruleaisupport == "1" && runtime.hasPhoto) AiDetailEntry.INLINE
            else AiDetailEntry.HIDDEN
        }
    }

    // ── 分组 ───────────────────────────────────────────────────────────────────
    private fun toGroups(
        conditionExpression: ConditionExpression?,
        conditions: List<Condition>,
        isReadOnly: Boolean,
        errorKeys: Set<String>,
        suppressModifyEntry: Boolean = false
    ): List<RuleGroupUi> {
        // conditionExpression==null 时兜底：每条 condition 独立成组
        if (conditionExpression == null) {
            // Fallback groups are untitled and carry ids "group@0", "group@1" and so on by list
            // position.
            return conditions.mapIndexed { index, condition ->
                singleGroup(condition, index, isReadOnly, errorKeys, suppressModifyEntry)
            }
        }
        // Each top-level param node is one group; the expression's own operator is used only for
        // the connector text between groups.
        val paramNodes = conditionExpression.params
        return paramNodes.mapIndexed { groupIndex, node ->
            val isLastGroup = (groupIndex == paramNodes.lastIndex)
            toGroupUi(node, conditions, groupIndex, isLastGroup, conditionExpression.operator, isReadOnly, errorKeys, suppressModifyEntry)
        }
    }

    /**
     * The node's operator joins the conditions inside the group, while groupTailOperator is the
     * connector shown after this group.
     */
    private fun toGroupUi(
        node: Param,
        conditions: List<Condition>,
        groupIndex: Int,
        isLastGroup: Boolean,
        groupTailOperator: String,      // 适用于 middleTips（组与组之间）
        isReadOnly: Boolean,
        errorKeys: Set<String>,
        suppressModifyEntry: Boolean = false
    ): RuleGroupUi {
        // 收集本组叶子 key
        val leafKeys = collectLeafKeys(node)
        // Leaf keys with no matching condition are dropped silently; rows follow depth-first tree
        // order, and a key repeated in the tree yields a repeated row.
        val groupConditions = leafKeys.mapNotNull { key -> conditions.firstOrNull { it.conditionkey == key } }
        // 组级标记（传入 toConditionUi）
        val groupHasEditable = groupConditions.any { c -> c.indicatordefines.any { it.inputmode == "1" } }
        // A group counts as having results when any object value of its conditions has a non-empty
        // oriValue, unless suppressModifyEntry forces false.
        val groupHasResult = if (suppressModifyEntry) false else groupConditions.any { c ->
            c.objects.any { o -> o.mValueList.any { v -> (v.oriValue ?: "").isNotEmpty() } }
        }
        // One condition in editing state puts the whole group into editing.
        val groupIsEditing = groupConditions.any { it.isEditing }

        // 组内条件之间使用本组 operator；最后一条不带连接词
        val conditionUis = groupConditions.mapIndexed { idx, c ->
            toConditionUi(c, node.operator, idx == groupConditions.lastIndex, isReadOnly, errorKeys, groupHasEditable, groupHasResult, groupIsEditing)
        }
        // An empty groupname falls back to a positional id and a 1-based title, e.g. index 0 gives
        // "group@0" and "条件组1".
        val groupKey = node.groupname.ifEmpty { "group@$groupIndex" }
        val groupName = node.groupname.ifEmpty { "条件组${groupIndex + 1}" }
        // The group badge combines the condition values with the node's own operator, not the
        // between-group one.
        val leafRuleBadge = groupBadge(groupConditions, node.operator)
        // Only the last group gets no trailing connector.
        val middleTip = if (isLastGroup) null else groupOperatorTail(groupTailOperator)
        return RuleGroupUi(
            id = groupKey,
            title = groupName,
            badge = leafRuleBadge,
            operatorTail = middleTip,
            conditions = conditionUis
        )
    }

    /** 收集嵌套 Param 树中的所有叶子 conditionkey（DFS） */
    private fun collectLeafKeys(node: Param): List<String> {
        // A node with no children is a leaf and contributes its own key; inner nodes contribute
        // only their descendants' keys.
        if (node.params.isEmpty()) return listOf(node.conditionkey)
        return node.params.flatMap { collectLeafKeys(it) }
    }

    /**
     * A single-condition group treats its operator as "1" and has no title, so groupBadge reduces
     * to that condition's own value.
     */
    private fun singleGroup(condition: Condition, index: Int, isReadOnly: Boolean, errorKeys: Set<String>, suppressModifyEntry: Boolean = false): RuleGroupUi {
        val groupHasEditable = condition.indicatordefines.any { it.inputmode == "1" }
        val groupHasResult = if (suppressModifyEntry) false else condition.objects.any { o -> o.mValueList.any { v -> (v.oriValue ?: "").isNotEmpty() } }
        val groupIsEditing = condition.isEditing
        // 单条成组：它即为最后一条 → 无组内连接词
        val cond = toConditionUi(condition, "1", true, isReadOnly, errorKeys, groupHasEditable, groupHasResult, groupIsEditing)
        return RuleGroupUi(
            id = "group@$index",
            title = null,
            badge = groupBadge(listOf(condition), "1"),
            operatorTail = null,
            conditions = listOf(cond)
        )
    }

    /**
     * Example: values ["1",""] with operator "1" give UNQUALIFIED because the empty value counts
     * as "0"; with any other operator the same values give QUALIFIED.
     */
    private fun groupBadge(groupConditions: List<Condition>, operator: String): RuleBadge {
        val values = groupConditions.map { it.mConditionvalue ?: "" }
        // The badge stays hidden only when there are no conditions or none has a value yet.
        if (values.isEmpty() || values.all { it == "" }) return RuleBadge.HIDDEN
        // Empty values are read as "0" here. Other values such as "2" count as neither true nor
        // false, so under operator "1" a lone "2" yields "1".
        val hasFalse = values.map { if (it == "") "0" else it }.any { it == "0" }
        val hasTrue = values.map { if (it == "") "0" else it }.any { it == "1" }
        // Operator "1" requires no false value; any other operator needs at least one true value.
        val value = if (operator == "1") {
            if (hasFalse) "0" else "1"
        } else {
            if (hasTrue) "1" else "0"
        }
        return when (value) {
            "1" -> RuleBadge.QUALIFIED
            "0" -> RuleBadge.UNQUALIFIED
            else -> RuleBadge.HIDDEN
        }
    }

    // ── 条件行 ─────────────────────────────────────────────────────────────────
    // groupHasEditable/groupHasResult/groupIsEditing 由所在组传入（组级标记）
    private fun toConditionUi(condition: Condition, groupOperator: String, isLastInGroup: Boolean, isReadOnly: Boolean, errorKeys: Set<String>, groupHasEditable: Boolean = false, groupHasResult: Boolean = false, groupIsEditing: Boolean = false): RuleConditionUi {
        // Conditions without a row connector are the last in their group, which is also where the
        // group-level buttons are placed.
        return RuleConditionUi(
            id = condition.conditionkey,
            operatorTail = if (isLastInGroup) null else groupOperatorTail(groupOperator),
            editing = toEditingUi(groupHasEditable, groupHasResult, groupIsEditing, isReadOnly, isLastInGroup),
            objects = condition.objects.mapIndexed { idx, o ->
                toObjectUi(o, condition, condition.conditionkey, isReadOnly, errorKeys, idx, o.objectid, groupIsEditing)
            }
        )
    }

    /**
     * Only "2" means "or"; every other value, including empty, reads as "and".
     */
    private fun groupOperatorTail(operator: String): String =
        if (operator == "2") "或满足" else "且同时满足"

    /** 组级按钮可见性：仅组内最后一条条件、且组内有可编辑指标时显示 */
    private fun toEditingUi(
        groupHasEditable: Boolean,
        groupHasResult: Boolean,
        groupIsEditing: Boolean,
        isReadOnly: Boolean,
        isLastInGroup: Boolean = false
    ): EditingUi {
        // Read-only turns off all three flags regardless of group state.
        if (isReadOnly) return EditingUi(false, false, false)
        return if (groupIsEditing) {
            // While editing, the first flag is off and the other two follow editability on the
            // last row.
            val newEditing = groupHasEditable && isLastInGroup
            EditingUi(false, newEditing, newEditing)
        } else {
            // 非编辑态：还需已有结果
            val showEdit = groupHasResult && groupHasEditable && isLastInGroup
            // Outside editing the button also needs existing results, and the first and third
            // flags carry it while the second stays off.
            EditingUi(showEdit, false, showEdit)
        }
    }

    // ── 对象/指标 ──────────────────────────────────────────────────────────────
    private fun toObjectUi(obj: ObjectItem, condition: Condition, conditionId: String, isReadOnly: Boolean, errorKeys: Set<String>, objectIndex: Int, objectId: String, groupIsEditing: Boolean = false): RuleObjectUi {
        // objectalias → objectnames 拼接 → （都为空且 applytype==1 时为 "全部本品"）
        val nameSegments = nameSegments(obj, condition.applytype)
        // Objectkeys joined with commas form the object key; the same string goes into each
        // indicator id and its error-key lookup.
        return RuleObjectUi(
            key = obj.objectkeys.joinToString(","),
            nameSegments = nameSegments,
            indicators = condition.indicatordefines
                .filterNot { RuleValidatorCalculate.isNotRequired(it, objectIndex, objectId) }
                .map { ind ->
                    val ov = obj.mValueList.firstOrNull { it.indicatorid == ind.indicatorid }
                        ?: ObjectValue(indicatorid = ind.indicatorid, oriValue = "", value = "")
                    // A missing object value is replaced with empty strings, so the cell shows no
                    // value, has status UNKNOWN and gets a label with no change.
                    toIndicatorUi(
                        ind, ov,
                        objectIndex, objectId, obj.objectkeys.joinToString(","),
                        conditionId, groupIsEditing, isReadOnly, errorKeys
                    )
                }
        )
    }

    private fun nameSegments(item: ObjectItem, applytype: Int): List<String> {
        // The alias wins when non-empty, then the names joined by spaces; e.g. names ["X Y","Z"]
        // give segments ["X","Y","Z"], and empty runs from repeated spaces are dropped.
        val raw = item.objectalias?.takeIf { it.isNotEmpty() }
            ?: item.objectnames.takeIf { it.isNotEmpty() }?.joinToString(" ")
            ?: if (applytype == 1) "全部本品" else ""
        return raw.split(" ").filter { it.isNotEmpty() }
    }

    // ── 指标单元 ───────────────────────────────────────────────────────────────
    private fun toIndicatorUi(
        define: Indicatordefine,
        value: ObjectValue,
        objectIndex: Int,
        objectId: String,
        objectKey: String,
        conditionId: String,
        isConditionEditing: Boolean,
        isReadOnly: Boolean,
        errorKeys: Set<String>
    ): RuleIndicatorUi {
        // The value type check comes first, so an indicator with indicatorvaluetype 2 is BOOL even
        // when decimalformat is "2".
        val kind = when {
            define.indicatorvaluetype == 2 -> IndicatorKind.BOOL
            define.decimalformat == "2" -> IndicatorKind.PERCENT
            else -> IndicatorKind.NUMBER
        }
        // The order matters: read-only overrides everything, and manual input is editable before
        // any editing-state check.
        val editable = when {
            isReadOnly -> Editability.READ_ONLY
            // inputmode=0 手动录入：始终可编辑
            define.inputmode == "0" -> Editability.EDITABLE
            // inputmode=1 自动录入：编辑中且已有识别值可修改，编辑中无值只读，未进入编辑需先点修改
            define.inputmode == "1" && isConditionEditing && (value.oriValue ?: "").isNotEmpty()
            -> Editability.EDITABLE
            // Auto input in an editing group but with no recognised value cannot be changed.
            define.inputmode == "1" && isConditionEditing -> Editability.READ_ONLY
            // Auto input outside editing stays locked until the user taps modify.
            define.inputmode == "1" -> Editability.LOCKED_UNTIL_MODIFY
            else -> Editability.READ_ONLY
        }
        // The comparison operator can differ per object, so it is resolved with the object's index
        // and id.
        val operator = RuleValidatorCalculate.rowOperator(define, objectIndex, objectId)
        // A "between" operator swaps the single target for a start-to-end range and drops the
        // operator symbol from the name.
        val isRange = operator == "between"
        val operatorText = operatorText(operator)
        // The target is looked up per object, the same way as the range.
        val target = pickTarget(define, objectIndex, objectId)
        val unit = define.indicatorvalueunit ?: ""

        // BOOL headers show "是" or "否" for targets "1" and "0" and have no unit; any other target
        // shows nothing.
        val span = when (kind) {
            IndicatorKind.BOOL -> IndicatorHeaderSpan(
                name = "${define.indicatorname}:",
                target = when (target) {
                    "1" -> "是"
                    "0" -> "否"
                    else -> ""
                },
                unit = ""
            )

            IndicatorKind.PERCENT -> {
                // Scale sets the percent digits, and the same scale also feeds displayValue and
                // InputSpec.
                val decimalDigits = SafeParser.safeToInt(define.scale)
                IndicatorHeaderSpan(
                    name = if (isRange) "${define.indicatorname}:" else "${define.indicatorname} $operatorText",
                    target = if (isRange) {
                        // Both range ends go through toPercent separately, and the unit is left to
                        // the span rather than appended to each end.
                        val range = resolveRangeValue(define, objectIndex, objectId)
                        buildRangeDisplay(
                            RuleValidatorCalculate.toPercent(range.first, decimalDigits),
                            RuleValidatorCalculate.toPercent(range.second, decimalDigits),
                            ""
                        )
                    } else {
                        RuleValidatorCalculate.toPercent(target, decimalDigits)
                    },
                    unit = unit
                )
            }

            IndicatorKind.NUMBER -> IndicatorHeaderSpan(
                name = if (isRange) "${define.indicatorname}:" else "${define.indicatorname} $operatorText",
                target = if (isRange) {
                    val range = resolveRangeValue(define, objectIndex, objectId)
                    buildRangeDisplay(
                        range.first,
                        range.second,
                        ""
                    )
                } else {
                    // Number targets are parsed to float and reformatted rather than shown as raw
                    // strings.
                    RuleValidatorCalculate.formatClean(SafeParser.safeToFloat(target))
                },
                unit = unit
            )
        }

        // The current value is formatted by kind, separately from the target.
        val current = displayValue(kind, define, value)
        // An empty value is always UNKNOWN even if a condition value is present; only "1" and "0"
        // map to OK and FAIL.
        val status = when {
            value.value.isNullOrEmpty() -> IndicatorStatus.UNKNOWN
            value.mConditionvalue == "1" -> IndicatorStatus.OK
            value.mConditionvalue == "0" -> IndicatorStatus.FAIL
            else -> IndicatorStatus.UNKNOWN
        }
        // BOOL cells have no input spec and instead get the two segment labels below.
        val input = if (kind == IndicatorKind.BOOL) null else InputSpec(
            scale = define.scale
        )

        // Segment order matches displayValue, where "1" shows as "是" and "0" as "否".
        val segments = if (kind == IndicatorKind.BOOL) listOf("是", "否") else null

        // 仅开关（BOOL）且可编辑时 placeholder 为「请选择」
        val input_placeholder = if (kind == IndicatorKind.BOOL && editable == Editability.EDITABLE) "请选择" else "请输入"
        // The id "indicatorid@objectKey@conditionId" is also the string checked against errorKeys,
        // so error keys must be built in exactly this format.
        return RuleIndicatorUi(
            "${define.indicatorid}@$objectKey@$conditionId",
            conditionId,
            define.indicatorid,
            objectId,
            objectKey,
            span,
            kind,
            editable,
            current,
            input_placeholder,
            toResultLabel(define, value, editable),
            status,
            input,
            segments,
            errorKeys.contains("${define.indicatorid}@$objectKey@$conditionId")
        )
    }

    /**
     * An unknown or null operator gives empty text, which leaves only a trailing space after the
     * name.
     */
    private fun operatorText(key: String?): String = when (key) {
        "gt" -> ">"; "ge" -> "≥"; "lt" -> "<"; "le" -> "≤"; "ne" -> "≠"; "eq" -> "＝"; else -> ""
    }

    /**
     * A non-empty objectId selects the target by id; otherwise the target is chosen by list
     * position, and a missing entry passes null to toTargetString.
     */
    private fun pickTarget(define: Indicatordefine, objectIndex: Int, objectId: String): String {
        val value = if (objectId.isNotEmpty()) {
            define.targetvalues.firstOrNull { it.objectid == objectId }?.value
        } else {
            define.targetvalues.getOrNull(objectIndex)?.value
        }
        return toTargetString(value)
    }

    /**
     * Uses the same lookup as pickTarget but expects a JSON object carrying "start" and "end"
     * fields.
     */
    private fun resolveRangeValue(define: Indicatordefine, objectIndex: Int, objectId: String): Pair<String, String> {
        val element = if (objectId.isNotEmpty()) {
            define.targetvalues.firstOrNull { it.objectid == objectId }?.value
        } else {
            define.targetvalues.getOrNull(objectIndex)?.value
        }
        // A value that is not a JsonObject, or a field that is not a primitive, yields an empty
        // string for that end.
        val obj = element as? JsonObject
        val start = obj?.get("start")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        val end = obj?.get("end")?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
        return start to end
    }

    /**
     * Example: start "10" and end "" give "10 ~ ", while two empty ends give an empty string.
     */
    private fun buildRangeDisplay(start: String, end: String, unit: String): String {
        val startDisplay = if (start.isEmpty()) "" else start + unit
        val endDisplay = if (end.isEmpty()) "" else end + unit
        if (startDisplay.isEmpty() && endDisplay.isEmpty()) return ""
        return "$startDisplay ~ $endDisplay"
    }

    /**
     * An empty raw value returns "" for every kind before any formatting.
     */
    private fun displayValue(kind: IndicatorKind, define: Indicatordefine, value: ObjectValue): String {
        val raw = value.value.orEmpty()
        if (raw.isEmpty()) return ""
        return when (kind) {
            IndicatorKind.BOOL -> when (raw) {
                "1" -> "是"
                "0" -> "否"
                else -> ""
            }

            IndicatorKind.PERCENT -> {
                // The percent sign is stripped and the number reparsed so the input field gets a
                // plain number with no symbol.
                val percentRaw = RuleValidatorCalculate.toPercent(raw, SafeParser.safeToInt(define.scale)).replace("%","")
                RuleValidatorCalculate.formatClean(SafeParser.safeToFloat(percentRaw))
            }

            else -> raw
        }
    }

    /**
     * The label text and colour come from editability, input mode and whether the value differs
     * from the recognised one.
     */
    private fun toResultLabel(define: Indicatordefine, value: ObjectValue, editable: Editability): ResultLabel {
        val emphasize = editable == Editability.EDITABLE
        val sourceZero = define.inputmode == "0"
        // Both sides go through the same normalisation, and null or empty values both become "",
        // so a missing value matches an empty one.
        val changed = cleanNum(value.oriValue) != cleanNum(value.value)
        // 非手动录入且未改写 → "识别结果"，否则 "实际结果"；非手动录入且已改写时标橙
        val text = if (emphasize) {
            // Editable cells use a two-space separator where read-only cells use a colon.
            if (!sourceZero && !changed) "识别结果  " else "实际结果  "
        } else {
            if (!sourceZero && !changed) "识别结果: " else "实际结果: "
        }
        // Orange appears only for non-manual indicators whose value differs from the recognised
        // one; all other cases use text3.
        val color = when {
            sourceZero -> R.color.text3
            changed -> R.color.orange
            else -> R.color.text3
        }
        return ResultLabel(text, color)
    }

    /**
     * Parses to float and reformats so that two strings for the same number compare equal.
     */
    private fun cleanNum(s: String?): String = if (s.isNullOrEmpty()) "" else
        RuleValidatorCalculate.formatClean(SafeParser.safeToFloat(s))
}
