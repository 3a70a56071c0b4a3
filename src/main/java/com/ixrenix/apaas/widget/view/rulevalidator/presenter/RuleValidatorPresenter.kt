/*
 * Runs a rule-grading widget: it holds the current RuleValidatorData plus a RuntimeState snapshot,
 * turns UI intents and manager callbacks into data edits, condition recomputation and an updated
 * rulevalue. Every change ends in pushState, which maps data and runtime to a RuleUiState and
 * renders it only when it differs from the last rendered state. Inside batch, pushes are deferred
 * and flushed once at the end, so a multi-step update renders at most once. submit must bind data
 * before edits have effect, and a repeated submit of the same instance, owner, version and scene
 * is skipped entirely.
 */
package com.ixrenix.apaas.widget.view.rulevalidator.presenter

import android.content.Context
import android.widget.Toast

import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.rulevalidator.CalcResult
import com.ixrenix.apaas.widget.view.rulevalidator.RuleValidatorRenderCache
import com.ixrenix.apaas.widget.view.rulevalidator.TaskStatus
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Condition
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectItem
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectValue
import com.ixrenix.apaas.widget.view.rulevalidator.bean.Param
import com.ixrenix.apaas.widget.view.rulevalidator.bean.RuleValidatorData
import com.ixrenix.apaas.widget.view.rulevalidator.state.IndicatorKind
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiIntent
import com.ixrenix.apaas.widget.view.rulevalidator.state.RuleUiState

/**
 * 智能判级 Presenter。
 *
 * - 持有 [RuleValidatorData]，收事件、改 state、重算条件、回写 rulevalue。
 * - 渲染走 [Output] 回调。
 * - 把多次 state 写合并成一次渲染（[batch]）+ [RuleUiState] 相等去重，避免重复渲染。
 */
class RuleValidatorPresenter(
    private val context: Context,
    output: Output
) {

    /**
     * Callbacks toward the host view; the last three have empty default bodies so implementers may
     * ignore them.
     */
    interface Output {
        fun render(state: RuleUiState)
        fun onValueChange(data: RuleValidatorData?)
        fun onClickAiDetail(taskId: String?)
        fun onClickTips(taskId: String?)
        fun onTaskId(taskId: String)

        /** 展开态变化后回写给外层。 */
        fun onExpandChanged(expanded: Boolean) {}

        /** 手动指标错误标记变化后通知外层。 */
        fun onManualErrorChanged(keys: Set<String>) {}

        /** 点「重新分析」。 */
        fun onRetryAnalyse() {}
    }

    /**
     * Nulled by release; while null, renderIfChanged returns early and no other callbacks fire.
     */
    private var output: Output? = output
    private var data: RuleValidatorData? = null
    private var runtime = RuntimeState()

    // —— 渲染反刷短路：同一条件数据再次提交直接跳过整次重算 ——
    private var lastSubmitOwner: Int? = null
    /**
     * -1 is the initial value; canSkipSubmit never skips for a negative version, so -1 also means
     * that skipping is off.
     */
    private var lastSubmitVersion = -1
    private var lastSubmitSceneMatch: String? = null
    /**
     * Reassigned on every submit, before the skip check, so a skipped submit still switches the
     * cache target for later renders.
     */
    private var renderKey: String? = null
    private var renderCache: RuleValidatorRenderCache? = null

    // —— 渲染去重与批处理 ——
    private var lastUiState: RuleUiState? = null
    /**
     * While batching is true, pushState only sets pendingPush; batch renders once afterwards if
     * pendingPush was set.
     */
    private var batching = false
    private var pendingPush = false

    /**
     * Re-renders through the dedup path, so reattaching with an unchanged state and a non-null
     * lastUiState renders nothing.
     */
    fun attach(output: Output) {
        this.output = output
        pushState()
    }

    /** 绑定并预填充本页数据。同一条件数据的重复提交会被整段短路，避免反复判定反刷。 */
    fun submit(
        data: RuleValidatorData?,
        owner: Any? = null,
        version: Int = -1,
        renderKey: String? = null,
        renderCache: RuleValidatorRenderCache? = null
    ): Boolean {
        this.renderKey = renderKey
        this.renderCache = renderCache
        // Returns false to tell the caller that nothing was recomputed or rendered.
        if (canSkipSubmit(data, owner, version)) return false
        this.data = data
        // Each accepted submit resets the phase to Idle and re-arms auto expansion when the data
        // contains manual indicators.
        runtime = runtime.copy(
            phase = Phase.Idle,
            autoExpandPending = RuleValidatorCalculate.hasManual(data)
        )
        // 有 output 且命中渲染缓存时直接复用快照
        val cached = output?.let { renderCache?.peek(renderKey) }
        // A cache hit renders the stored snapshot directly without recomputing, filling empty
        // objects or syncing rulevalue; setting lastUiState lets later pushes dedup against it.
        if (cached != null) {
            runtime = runtime.copy(
                phase = cached.phase,
                autoExpandedOnce = cached.autoExpandedOnce
            )
            lastUiState = cached.state
            output?.render(cached.state)
            rememberSubmit(owner, version)
            return true
        }
        batch {
            data?.ruleitems?.forEach { item ->
                item.conditions.forEach { cond ->
                    if (cond.objects.isEmpty()) {
                        // Gives an empty condition one object with objectkeys ["all"] linked to
                        // its scopename, so handleValueChange, which falls back to the first
                        // object, has somewhere to write.
                        cond.objects = listOf(
                            ObjectItem(objectkeys = listOf("all"), linkkeys = listOf(cond.scopename))
                        )
                    }
                }
            }
            // 首屏展示数据同步算好
            recomputeAllConditions()
            // Runs after recomputation because the total is derived from the freshly computed
            // conditions.
            syncRuleValue()
            pushState()
        }
        rememberSubmit(owner, version)
        return true
    }

    private fun rememberSubmit(owner: Any?, version: Int) {
        // Stores the identity hash rather than the owner, so no reference to the owner is held.
        lastSubmitOwner = owner?.let { System.identityHashCode(it) }
        lastSubmitVersion = version
        // Scene is remembered so that a later setSceneMatch makes the same submit count as
        // changed.
        lastSubmitSceneMatch = runtime.sceneMatch
    }

    /** 与上次提交完全一致（同数据、同 version、同场景）时视为无变化，跳过整次重算 + 渲染。 */
    private fun canSkipSubmit(data: RuleValidatorData?, owner: Any?, version: Int): Boolean {
        if (owner == null || version < 0 || data == null) return false
        // Requires the very same data instance, and a rendered state; after release lastUiState is
        // null, so the next submit always recomputes.
        if (data !== this.data || lastUiState == null) return false
        return lastSubmitOwner == System.identityHashCode(owner) &&
            lastSubmitVersion == version &&
            lastSubmitSceneMatch == runtime.sceneMatch
    }

    /** 对每个条件重算，并套当前场景的不匹配处理。 */
    private fun recomputeAllConditions() {
        val rule = data
        val aiSupport = rule?.ruleaisupport ?: ""
        rule?.ruleitems?.forEach { item ->
            item.conditions.forEach { cond ->
                RuleValidatorCalculate.applyToCondition(cond)
                // The scene mismatch pass runs after the base computation so it can adjust its
                // result.
                RuleValidatorCalculate.applySceneMismatch(cond, aiSupport, runtime.sceneMatch)
            }
        }
    }

    /** 自动展开：待自动展开且未展开过时，立即展开一次。 */
    fun autoExpandNow() {
        // One-shot: clears the pending flag and sets autoExpandedOnce, so later calls do nothing
        // until a new submit re-arms it.
        if (runtime.autoExpandPending && !runtime.autoExpandedOnce) {
            runtime = runtime.copy(autoExpandedOnce = true, isExpanded = true, autoExpandPending = false)
            pushState()
            output?.onExpandChanged(true)
        }
    }

    fun setReadonly(readonly: Boolean) {
        if (runtime.isReadOnly == readonly) return
        runtime = runtime.copy(isReadOnly = readonly)
        pushState()
    }

    fun setTaskId(taskId: String) {
        if (runtime.taskId == taskId) return
        // No render is pushed; the id is only read when the AI-detail and tips intents are
        // forwarded.
        runtime = runtime.copy(taskId = taskId)
    }

    fun setSceneMatch(sceneMatch: String) {
        if (runtime.sceneMatch == sceneMatch) return
        runtime = runtime.copy(sceneMatch = sceneMatch)
        // A scene change can alter every condition, so all are recomputed, unlike a single value
        // edit.
        recomputeAllConditions()
        syncRuleValue()
        pushState()
    }

    fun setHasPhoto(hasPhoto: Boolean) {
        if (runtime.hasPhoto == hasPhoto) return
        runtime = runtime.copy(hasPhoto = hasPhoto)
        pushState()
    }

    fun setExpand(expanded: Boolean) {
        if (runtime.isExpanded == expanded) return
        runtime = runtime.copy(isExpanded = expanded)
        pushState()
    }

    /** 标记出错的手动指标（外部回填）。 */
    fun markManualError(keys: Set<String>) {
        // Set equality, so an equal set with another instance does not trigger a render.
        if (runtime.manualErrorKeys == keys) return
        runtime = runtime.copy(manualErrorKeys = keys)
        pushState()
    }

    fun onIntent(intent: RuleUiIntent) {
        when (intent) {
            is RuleUiIntent.ValueChange -> handleValueChange(intent)
            is RuleUiIntent.EnterModify -> setEditing(intent.conditionId, true)
            is RuleUiIntent.ConfirmModify -> confirmEdit(intent.conditionId)
            is RuleUiIntent.CancelModify -> cancelEdit(intent.conditionId)
            // Unlike setExpand, a user toggle also notifies the host of the new expansion value.
            RuleUiIntent.ToggleExpand -> {
                val v = !runtime.isExpanded
                runtime = runtime.copy(isExpanded = v)
                pushState()
                output?.onExpandChanged(v)
            }
            RuleUiIntent.ClickAiDetail -> output?.onClickAiDetail(runtime.taskId)
            RuleUiIntent.ClickTips -> output?.onClickTips(runtime.taskId)
            RuleUiIntent.ClickRetry -> output?.onRetryAnalyse()
        }
    }

    /** 当前 data 算总分 → 写回 [RuleValidatorData.rulevalue]。 */
    private fun syncRuleValue() {
        val rule = data ?: return
        // Overwrites rulevalue each time; it is never edited directly here.
        rule.rulevalue = RuleValidatorCalculate.calcRuleValue(rule, runtime.sceneMatch)
    }

    /* —— 用户输入 —— */

    private fun handleValueChange(it: RuleUiIntent.ValueChange) {
        val cond = findCondition(it.conditionId) ?: return
        // 先判型再正规化
        val kind = detectKind(cond, it.indicatorId)
        val normalized = RuleValidatorCalculate.normalizeInput(it.rawInput, kind)
        // An empty objectId targets the first object; an unknown objectId or an object-less
        // condition drops the input.
        val obj = if (it.objectId.isNotEmpty()) {
            cond.objects.find { o -> o.objectid == it.objectId }
        } else {
            cond.objects.firstOrNull()
        } ?: return
        // A missing value entry is created and appended to the object, so the first input for an
        // indicator is kept.
        val ov = obj.mValueList.find { o -> o.indicatorid == it.indicatorId }
            ?: ObjectValue(it.indicatorId, "", normalized).also { obj.mValueList.add(it) }
        ov.value = normalized
        // 用户在该 indicator 上真的输入内容 → 把它从 manualErrorKeys 里清掉
        if (normalized.isNotEmpty() && runtime.manualErrorKeys.isNotEmpty()) {
            // Key format is indicator@objectkeys@condition; indicator "w", objectkeys ["a","b"],
            // condition "c1" give "w@a,b@c1", and only an exact match is cleared.
            val key = it.indicatorId + "@" + obj.objectkeys.joinToString(",") + "@" + it.conditionId
            if (runtime.manualErrorKeys.contains(key)) {
                runtime = runtime.copy(manualErrorKeys = runtime.manualErrorKeys - key)
                output?.onManualErrorChanged(runtime.manualErrorKeys)
            }
        }
        // 改一个指标只重算本条件（其它条件不动）
        RuleValidatorCalculate.applyToCondition(cond)
        RuleValidatorCalculate.applySceneMismatch(cond, data?.ruleaisupport ?: "", runtime.sceneMatch)
        // 同步给 rulevalue
        syncRuleValue()
        // The host receives the updated data, with rulevalue already synced, before the render.
        output?.onValueChange(data)
        pushState()
    }

    /** 标量指标所属的输入种类：按同条件同 indicatorId 的定义推定。缺省按数值兜底。 */
    private fun detectKind(cond: Condition, indicatorId: String): IndicatorKind {
        // No matching definition means NUMBER; indicatorvaluetype 2 wins over decimalformat, so a
        // definition with both gives BOOL.
        val def = cond.indicatordefines.find { it.indicatorid == indicatorId } ?: return IndicatorKind.NUMBER
        return when {
            def.indicatorvaluetype == 2 -> IndicatorKind.BOOL
            def.decimalformat == "2" -> IndicatorKind.PERCENT
            else -> IndicatorKind.NUMBER
        }
    }

    /**
     * 只改编辑状态。
     * 当前条件若属于分组的兄弟条件，则所有分组条件同步进入/退出编辑。
     * 进入编辑不清 manualErrorKeys。
     */
    private fun setEditing(conditionId: String, v: Boolean) {
        val ids = findEnclosingGroupConditionKeys(conditionId)
        // Ids with no matching condition are skipped silently; one render follows regardless.
        ids.forEach { idv -> findCondition(idv)?.let { it.isEditing = v } }
        pushState()
    }

    /** 找出包含 conditionId 的分组内全部条件 key。 */
    private fun findEnclosingGroupConditionKeys(conditionId: String): List<String> {
        // Only the first rule item's expression is searched; with none, just the given condition
        // is affected.
        val ce = data?.ruleitems?.firstOrNull()?.conditionExpression ?: return listOf(conditionId)
        val result = findGroupConditionKeys(ce.operator, ce.params.orEmpty(), conditionId)
        return result ?: listOf(conditionId)
    }

    /**
     * Depth-first search: for params [A, B, group(C, D)] and target C, the nested call returns [C,
     * D]; for target A it returns A, B and any non-empty key on the group param itself.
     */
    private fun findGroupConditionKeys(operator: String?, params: List<Param>, targetKey: String): List<String>? {
        for (p in params) {
            if (p.params.isNotEmpty()) {
                val nested = findGroupConditionKeys(p.operator, p.params, targetKey)
                if (nested != null) return nested
                continue
            }
            if (p.conditionkey == targetKey) {
                // Returns every non-empty conditionkey on this level, including the target.
                return params.mapNotNull { it.conditionkey?.takeIf(String::isNotEmpty) }
            }
        }
        // Null signals not found, and the caller falls back to the single condition id.
        return null
    }

    /**
     * 确认 = 结束分组内条件的编辑模式。
     * - 规范化含小数点的 value，并记为上次确认值
     * - 触发条件重算
     * - 收束编辑状态
     */
    private fun confirmEdit(conditionId: String) {
        val ids = findEnclosingGroupConditionKeys(conditionId)
        val aiSupport = data?.ruleaisupport ?: ""
        ids.forEach { idv ->
            val cond = findCondition(idv) ?: return@forEach
            cond.objects.forEach { obj ->
                obj.mValueList.forEach { v ->
                    val cur = v.value ?: ""
                    // Only values containing a dot are normalized: "1.50" becomes "1.5" and "2.0"
                    // becomes "2"; text BigDecimal cannot parse goes through SafeParser and
                    // formatClean.
                    if (cur.contains(".")) {
                        v.value = cur.toBigDecimalOrNull()?.stripTrailingZeros()?.toPlainString()
                            ?: RuleValidatorCalculate.formatClean(SafeParser.safeToFloat(cur))
                    }
                    // Every value, dotted or not, becomes the restore point that cancelEdit
                    // returns to.
                    v.lastValue = v.value
                }
            }
            // 对当前条件做完整重算
            RuleValidatorCalculate.applyToCondition(cond)
            RuleValidatorCalculate.applySceneMismatch(cond, aiSupport, runtime.sceneMatch)
            // Editing is cleared per condition after its recomputation; one sync and one render
            // follow the loop.
            cond.isEditing = false
        }
        syncRuleValue()
        output?.onValueChange(data)
        pushState()
    }

    /**
     * 取消 = 退出编辑模式：inputmode 不为 "0" 的指标回填上次确认的值，并重算条件。
     */
    private fun cancelEdit(conditionId: String) {
        val ids = findEnclosingGroupConditionKeys(conditionId)
        val aiSupport = data?.ruleaisupport ?: ""
        ids.forEach { idv ->
            val cond = findCondition(idv) ?: return@forEach
            // associateBy keeps the last definition when indicator ids repeat.
            val defByIid = cond.indicatordefines.associateBy { it.indicatorid }
            cond.objects.forEach { obj ->
                obj.mValueList.forEach { v ->
                    val def = defByIid[v.indicatorid]
                    val mode = def?.inputmode ?: ""
                    // Values whose definition has inputmode "0" keep their current value; a value
                    // with no definition has mode "" and is restored.
                    if (mode != "0") {
                        v.value = v.lastValue
                    }
                }
            }
            RuleValidatorCalculate.applyToCondition(cond)
            RuleValidatorCalculate.applySceneMismatch(cond, aiSupport, runtime.sceneMatch)
            cond.isEditing = false
        }
        syncRuleValue()
        output?.onValueChange(data)
        pushState()
    }

    /** 无 AI 照片：taskId 与场景归空、标记无照片、回到空闲并重算条件。 */
    fun resetForNoPhoto() {
        // Batched so the runtime reset and the recomputation render once.
        batch {
            runtime = runtime.copy(
                phase = Phase.Idle,
                taskId = "",
                sceneMatch = "",
                hasPhoto = false
            )
            recomputeAllConditions()
            syncRuleValue()
            pushState()
        }
    }

    /* —— 管理器事件入口 —— */

    /** 管理器上传/检测/计算阶段回调。 */
    internal fun handleManagerTip(status: TaskStatus, result: Int, msg: String?) {
        batch {
            // result 1 means the stage proceeds; any other result fails that stage with msg, and
            // unlisted statuses keep the current phase.
            val phase = when (status) {
                TaskStatus.UploadImage -> if (result == 1) Phase.Uploading else Phase.Failed(msg, FailedStage.Upload)
                TaskStatus.CalcDetect -> if (result == 1) Phase.Detecting else Phase.Failed(msg, FailedStage.Detect)
                TaskStatus.CalcResult -> if (result == 1) Phase.Calcing(msg) else Phase.Failed(msg, FailedStage.Calc)
                else -> runtime.phase
            }
            runtime = runtime.copy(phase = phase)
            pushState()
        }
    }

    /** 管理器计算结束。 */
    internal fun handleManagerComplete(resultList: CalcResult, calcTaskId: String) {
        batch {
            // Status 3 marks a calculation failure; every other status returns to Idle and takes
            // the new task id and scene.
            runtime = runtime.copy(
                phase = if (resultList.status == 3) Phase.Failed(resultList.msg, FailedStage.Calc) else Phase.Idle,
                taskId = calcTaskId,
                sceneMatch = resultList.scenematch.orEmpty()
            )
            // Fires inside the batch, so the host hears the task id before the deferred render.
            output?.onTaskId(calcTaskId)
            // Statuses 0, 1 and 3 only render; any other status recomputes all conditions with the
            // new scene and resyncs rulevalue.
            when (resultList.status) {
                0 -> {
                    Toast.makeText(context, "未计算", Toast.LENGTH_LONG).show()
                    pushState()
                }

                1 -> {
                    Toast.makeText(context, "计算中", Toast.LENGTH_LONG).show()
                    pushState()
                }

                3 -> pushState()
                else -> {
                    recomputeAllConditions()
                    syncRuleValue()
                    pushState()
                }
            }
        }
    }

    /* —— 渲染与批处理 —— */

    private fun batch(block: () -> Unit) {
        // A nested batch runs inline and leaves the flush to the outermost call.
        if (batching) {
            block()
            return
        }
        batching = true
        // The finally block resets the flag and flushes even if block throws, so pushes are never
        // stuck deferred.
        try {
            block()
        } finally {
            batching = false
            if (pendingPush) {
                pendingPush = false
                renderIfChanged()
            }
        }
    }

    private fun pushState() {
        if (batching) {
            pendingPush = true
            return
        }
        renderIfChanged()
    }

    private fun renderIfChanged() {
        val o = output ?: return
        // The whole UI state is rebuilt from data and runtime, so equality with the last state is
        // what prevents redundant renders.
        val state = RuleValidatorMapper.toUiState(data, runtime)
        if (state == lastUiState) return
        lastUiState = state
        // The cache is updated only on an actual change, together with phase and autoExpandedOnce,
        // which a cache hit in submit restores.
        renderCache?.remember(renderKey, state, runtime.phase, runtime.autoExpandedOnce)
        o.render(state)
    }

    fun release() {
        output = null
        // Clearing lastUiState makes the next attach render and the next submit recompute.
        lastUiState = null
    }

    /* —— 工具 —— */

    private fun findCondition(conditionId: String): Condition? {
        val rule = data ?: return null
        val rules = rule.ruleitems ?: return null
        // Searches all rule items in order and returns the first condition whose key matches, or
        // null.
        return rules.flatMap { it.conditions }.find { it.conditionkey == conditionId }
    }
}
