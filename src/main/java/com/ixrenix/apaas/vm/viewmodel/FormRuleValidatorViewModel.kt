/*
 * Validates a rule against photos taken in an associated photo control. Photo values arrive
 * through associatedValueChanged or updateValue and are filtered into upload files plus business
 * data; a RuleValidatorManager uploads them and reports stage tips and a CalcResult through
 * vmManagerListener. Results are written into shelfRule, recomputed through RuleValidatorCalculate
 * and pushed to the FormRulevalidator view together with a bumped ruleVersion and a render key.
 * packUpValue reads the same state for fetchValue and the page cache, and updateView writes it
 * back for updateValue and cache restore, so rulecalcdata round-trips between the two.
 * processstatus tracks the analysis stage, drives the view tips and decides whether the rule
 * conclusion is output, while a list shared by all instances caps concurrent analyses and
 * analyseGeneration invalidates delayed retries.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.base.component.view.CacheValueInfo
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.base.component.vm.DataVM
import com.ixrenix.apaas.base.component.vm.MemoryVM
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlBaseProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.AssociatedProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormRuleValidatorBean
import com.ixrenix.apaas.widget.view.rulevalidator.CalcResult
import com.ixrenix.apaas.widget.view.rulevalidator.CalcResultResultIndicatorValue
import com.ixrenix.apaas.widget.view.rulevalidator.FormRulevalidator
import com.ixrenix.apaas.widget.view.rulevalidator.IndicatorValueAi
import com.ixrenix.apaas.widget.view.rulevalidator.ProcessStatus
import com.ixrenix.apaas.widget.view.rulevalidator.RuleValidatorFile
import com.ixrenix.apaas.widget.view.rulevalidator.RuleValidatorManager
import com.ixrenix.apaas.widget.view.rulevalidator.RuleValidatorRenderCache
import com.ixrenix.apaas.widget.view.rulevalidator.TaskStatus
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectItem
import com.ixrenix.apaas.widget.view.rulevalidator.bean.ObjectValue
import com.ixrenix.apaas.widget.view.rulevalidator.bean.RuleValidatorData
import com.ixrenix.apaas.widget.view.rulevalidator.presenter.RuleValidatorCalculate
import com.ixrenix.apaas.xtai.XtaiAuth

import kotlin.collections.ArrayDeque

import org.json.JSONArray
import org.json.JSONObject

/**
 * 规则校验组件 VM。
 *
 * 关联照片控件的值变化时组装照片与业务参数，经 [RuleValidatorManager] 上传识别；
 * 识别结果回填到规则数据并重新计算结论，View 经 [behavior] 交互。
 * 页面缓存保存 [CACHE_COMPONENTS] 中的字段，恢复时回填 [CACHE_APPLY_COMPONENTS] 中的字段。
 */
class FormRuleValidatorViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, AssociatedProtocol {

    /**
     * Casts model on every read, so the model must be a FormRuleValidatorBean; its associatedPhoto
     * list names the photo controls this validator reacts to.
     */
    private val ruleModel: FormRuleValidatorBean
        get() = model as FormRuleValidatorBean

    /**
     * Keeps the application context as a fallback for launchAnalyse when context is null;
     * callbacks and rule data are attached later in viewDidLoad.
     */
    override fun initView(context: Context): FormViewBehavior<RuleValidatorData> {
        appContext = context.applicationContext
        val view = FormRulevalidator(context, "plain", 1, model as ViewBean)
        view.setTitle(model.title)
        view.setRequired(isRequired)
        view.setReadonly(isReadonly)
        view.viewObservable = this
        return view
    }

    override fun onViewHeightChange() {
        super.onViewHeightChange()
        // Walks up from the root layout so that every YogaLayoutS ancestor is marked dirty after
        // the height change, not only the direct parent.
        rootLayout?.let { propagateDirtyToAncestorYogaLayouts(it) }
    }

    /** 高度变化后逐级标记上层 YogaLayoutS 需重新布局。 */
    private fun propagateDirtyToAncestorYogaLayouts(view: View) {
        // Recursion ends at the first parent that is null or not a View; parents that are not
        // YogaLayoutS are passed through without being marked.
        val parent = view.parent
        if (parent != null && parent is View) {
            if (parent is YogaLayoutS) parent.markChildNodesDirty()
            propagateDirtyToAncestorYogaLayouts(parent)
        }
    }

    /**
     * All display state lives in this VM, so each bound view is rebuilt from the fields in order:
     * title and flags, task and scene, callbacks, photo flag, expansion, rule data, stage tip and
     * the manual error marks.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val rulevalidator = formViewBehavior as? FormRulevalidator ?: return
        rulevalidator.setTitle(model.title)
        rulevalidator.setRequired(isRequired)
        rulevalidator.setReadonly(isReadonly)
        rulevalidator.setTaskId(taskId)
        rulevalidator.setSceneMatch(scenematch)
        rulevalidator.setCallBack(object : FormRulevalidator.RuleCallBackListener {
            // The view hands back its edited rule data; in a failed terminal status the conclusion
            // is dropped before the change is reported, matching what packUpValue outputs.
            override fun valueChange(dataResource: RuleValidatorData?) {
                shelfRule = dataResource
                if (isFailedTerminal) shelfRule?.rulevalue = ""
                valueDidChange(false)
            }

            override fun clickDetail(id: String?) {
                execEvent("onclickaidetail")
            }

            override fun clickTips(id: String?) {
                execEvent("onclicktips")
            }

            // A null id becomes empty, so taskId never holds null.
            override fun taskId(id: String?) {
                taskId = id.orEmpty()
            }

            override fun onExpandChanged(expanded: Boolean) {
                isExpanded = expanded
            }

            // Kept so that a rebuilt view and buildRenderKey see the same marks the view last
            // showed.
            override fun onManualErrorChanged(keys: Set<String>) {
                cachedManualErrorKeys = keys
            }

            // The view's retry action takes the same path as the retryanalyse trigger.
            override fun onRetryAnalyse() {
                retryAnalyse()
            }
        })
        rulevalidator.viewObservable = this
        rulevalidator.hasPhoto(currentHasPhoto)
        rulevalidator.setExpand(isExpanded)
        rulevalidator.submitRule(shelfRule, this, ruleVersion, buildRenderKey(), renderCache)
        // The view is passed directly instead of being looked up through behavior.
        applyProcessStatusToUi(processstatus, rulevalidator)
        rulevalidator.markManualError(cachedManualErrorKeys ?: emptySet())
    }

    /**
     * Only retryanalyse is handled here; every other trigger goes to the base class.
     */
    override fun callControlTriggerEvent(trigger: String) {
        if ("retryanalyse" == trigger) {
            retryAnalyse()
            return
        }
        super.callControlTriggerEvent(trigger)
    }

    /**
     * Task id of the last analysis; cleared when a new analysis starts or photos are removed, and
     * saved in the page cache as taskid.
     */
    private var taskId = ""

    /** 分析上传所用的照片文件与业务参数。 */
    var uploadFileInfos = mutableListOf<RuleValidatorFile>()
    /**
     * Rebuilt in associatedValueChanged with customerid, customertype, rule and, for grouped
     * photos, images; startAnalyse works on a copy.
     */
    var bizData = mutableMapOf<String, Any?>()

    /** 当前的上传识别管理器。 */
    private var vmManager: RuleValidatorManager? = null

    /** CalcResult.status 的字符串形式（2 成功 / 3 失败）。 */
    private var rulestatus = ""
    /**
     * Scene match from the last result; used when conclusions are recomputed and cleared when a
     * new analysis starts.
     */
    private var scenematch = ""
    /**
     * Starts at 0 and only grows; it is part of the render key.
     */
    private var ruleVersion = 0
    private var isExpanded = false
    private var photosAttached = false
    /**
     * Parsed rule with per-object values; null until a non-empty rule string is parsed, and most
     * methods return early while it is null.
     */
    private var shelfRule: RuleValidatorData? = null
    /**
     * Last rulecalcdata string received, kept so later updates can re-apply it to a freshly parsed
     * rule.
     */
    private var ruleCalcDataTmp = ""
    /**
     * Last CalcResult, handed to onanalysed; it is not part of the page cache.
     */
    private var onanalysedData: CalcResult? = null

    /** 识别进度明细（CalcResult.progress 的 JSON）。 */
    private var imagedetails: String = ""
    /**
     * Defaults to RESULT_CALC_SUCCEEDED, which shows no tip and is not a failed terminal status,
     * so a new control outputs its conclusion normally.
     */
    private var processstatus: String = ProcessStatus.RESULT_CALC_SUCCEEDED.name
    /** 手工指标未填写的键集合（indicatorid@objectkeys@conditionkey）。 */
    private var cachedManualErrorKeys: Set<String>? = null
    /** 是否已有照片：photosAttached 或 imagedetails 非空。 */
    private val currentHasPhoto: Boolean get() = photosAttached || (imagedetails.isNotEmpty() && imagedetails != "[]")
    /**
     * True from the manager's upload-started tip until the first failure, CalcDetect tip or
     * completion; guards locking and unlocking of the photo control.
     */
    private var analyseStarted = false
    /** 最近一次通知本组件的关联照片 VM。 */
    private var associatedFromViewVM: FormViewModel? = null
    /** 分析代数：每次发起或重置分析时递增，旧的延迟重试据此失效。 */
    private var analyseGeneration = 0
    /** 上次发起分析的 key，相同且正在进行或已成功时不重复发起。 */
    private var lastAnalyseKey: String? = null
    /** 上次分析是否已成功（CalcResult.status==2）。 */
    private var lastAnalyseSucceeded = false
    /** 上次用于分析的照片值，供重新识别使用。 */
    private var lastAnalysePhotoValue: String? = null
    /** 分组照片的原始结构，作为 bizData.images 传递。 */
    private var groupRawImages: JSONArray? = null

    /** 已应用的 component→value 记录，用于跳过重复更新。 */
    private val appliedUpdates = HashMap<String, String>()

    /**
     * Once the dedup map holds more than this many entries, bumpRuleVersion drops them all.
     */
    private val APPLIED_UPDATES_MAX = 128

    /** 重建规则时需要保留的去重记录键。 */
    private val RULE_DEDUP_KEYS = listOf("rule", "")

    /** 规则版本号：规则数据变更即 +1 驱动 View 重绘。 */
    private fun bumpRuleVersion(reset: Boolean = false) {
        // Example: appliedUpdates holds rule, taskid and scenematch; with reset only rule
        // survives, so the same taskid sent again after a rule reparse is applied instead of
        // skipped.
        ruleVersion++
        if (reset) {
            val keep = RULE_DEDUP_KEYS.mapNotNull { k -> appliedUpdates[k]?.let { k to it } }
            appliedUpdates.clear()
            keep.forEach { (k, v) -> appliedUpdates[k] = v }
        }
        // The cap is checked after the reset, so even a plain bump can clear the whole map, after
        // which the next update of any component is applied again.
        if (appliedUpdates.size > APPLIED_UPDATES_MAX) appliedUpdates.clear()
    }

    /** 渲染缓存，与 renderKey 一起交给 submitRule。 */
    private val renderCache = RuleValidatorRenderCache()

    /** 页面缓存中保存的字段。 */
    private val CACHE_COMPONENTS = listOf("rule", "rulecalcdata", "imagedetails", "scenematch", "taskid", "rulestatus", "processstatus", "minphotos", "maxphotos", "photosattached")

    /** 从页面缓存恢复时回填的字段。 */
    private val CACHE_APPLY_COMPONENTS = listOf("rule", "imagedetails", "photosattached", "scenematch", "taskid", "processstatus", "rulecalcdata")

    // ===== SimpleValueProtocol =====

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any = super.clone()

    /**
     * A null mixture or component reads as the empty component, which packUpValue treats like
     * rule.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    /** 取值：component∈[taskid,imagedetails,rulestatus,processstatus,photosattached,scenematch,minphotos,maxphotos,rulecalcdata,rule]。 */
    private fun packUpValue(component: String): String? {
        return if (component == "taskid") {
            taskId
        } else if (component == "imagedetails") {
            imagedetails
        } else if (component == "rulestatus") {
            rulestatus
        } else if (component == "processstatus") {
            processstatus
        } else if (component == "photosattached") {
            if (!photosAttached) "0" else "1"
        } else if (component == "scenematch") {
            scenematch
        } else if (component == "minphotos") {
            shelfRule?.minphotos
        } else if (component == "maxphotos") {
            shelfRule?.maxphotos
        } else if (component == "rulecalcdata") {
            // Builds the saved form of the rule: for each condition of the first rule item and
            // each of its indicators, the manual values that differ from their original plus the
            // AI list; updateView reads this back for rulecalcdata.
            val conditionvalueList: MutableList<conditionvalues> = ArrayList<conditionvalues>()
            if (shelfRule != null) {
                // Only the first rule item is serialized.
                for (condition in shelfRule!!.ruleitems[0].conditions) {
                    val indicatorvalueList: MutableList<indicatorvalues> = ArrayList<indicatorvalues>()

                    for (indicatordefine in condition.indicatordefines) {
                        var inputValueList: MutableList<IndicatorValueAi> = ArrayList<IndicatorValueAi>()
                        var aiList: List<IndicatorValueAi> =
                            indicatordefine.indicatorvalue_ai?.indicatorvalue_ai ?: ArrayList<IndicatorValueAi>()
                        // Written out as the indicator's source mode, one of manual, manual/ai or
                        // ai, and read back as valuesource in updateView.
                        var sourceMode: String?

                        when (indicatordefine.inputmode) {
                            "0" -> {
                                sourceMode = "manual"
                                // For pure manual input the AI list is replaced by an empty one,
                                // so nothing AI-derived is saved.
                                aiList = ArrayList<IndicatorValueAi>()

                                for (objectItem in condition.objects) {
                                    val objectValue: ObjectValue? = objectItem.mValueList.find { ov -> ov.indicatorid == indicatordefine.indicatorid }
                                    // Only values that differ from oriValue are written as manual
                                    // input, except that every object is written when one lacks
                                    // an objectid, because updateView reads those back by
                                    // position. This is the inverse of the fill in updateView, so
                                    // a saved rulecalcdata reloads to the same state.
                                    if (objectValue != null && (condition.objects.any { it.objectid.isEmpty() } || objectValue.value != objectValue.oriValue)) {
                                        // Example: object o1 with value 5 and an empty oriValue is
                                        // written as (o1, 5); if value equals oriValue it is
                                        // skipped, unless some object in the condition has an
                                        // empty objectid.
                                        inputValueList.add(IndicatorValueAi(objectItem.objectid, objectValue.value))
                                    }
                                }
                            }
                            "1" -> {
                                sourceMode = "manual/ai"
                                // Records object ids already written so the AI pass below does not
                                // add them twice.
                                val handledObjectIds = LinkedHashSet<String>()

                                for (objectItem in condition.objects) {
                                    // In this mode objects without an id are never written as
                                    // manual input.
                                    if (objectItem.objectid.isEmpty()) continue
                                    val objectValue: ObjectValue? = objectItem.mValueList.find { ov -> ov.indicatorid == indicatordefine.indicatorid }
                                    if (objectValue != null && objectValue.value != objectValue.oriValue) {
                                        inputValueList.add(IndicatorValueAi(objectItem.objectid, objectValue.value))
                                        handledObjectIds.add(objectItem.objectid)
                                    }
                                }

                                // AI entries whose object was not written above are checked
                                // against the same differs-from-original rule.
                                for (ai in aiList) {
                                    if (ai.objectid.isNotEmpty() && !handledObjectIds.contains(ai.objectid)) {
                                        val objectItem: ObjectItem? = condition.objects.find { oi -> oi.objectid == ai.objectid }
                                        val ov: ObjectValue? = objectItem?.mValueList?.find { it.indicatorid == indicatordefine.indicatorid }
                                        if (ov != null && ov.value != ov.oriValue) {
                                            inputValueList.add(IndicatorValueAi(ai.objectid, ov.value))
                                        }
                                    }
                                }
                            }
                            else -> {
                                // Pure AI indicators save no manual values, only the AI list.
                                sourceMode = "ai"
                                inputValueList.clear()
                            }
                        }

                        // aiList is the indicator's stored AI values, or empty for pure manual
                        // input.
                        indicatorvalueList.add(indicatorvalues(indicatordefine.indicatorid, inputValueList, sourceMode, aiList))
                    }

                    // A missing condition conclusion is written as an empty string.
                    conditionvalueList.add(conditionvalues(condition.conditionkey, condition.mConditionvalue ?: "", indicatorvalueList))
                }
            }

            // 失败终态下不输出规则结论值
            val ruleValueOut = if (isFailedTerminal) "" else (shelfRule?.rulevalue ?: "")
            // processstatus is written along with the values so that a reload can restore the
            // stage.
            val ruleCalcData = RulecalcData(processstatus, ruleValueOut, conditionvalueList)

            // serializeNulls keeps null fields in the JSON as explicit nulls.
            GsonBuilder().serializeNulls().create().toJson(ruleCalcData)
        } else if (component == "rule" || TextUtils.isEmpty(component)) {
            // rule and the empty component return the raw rule string last set, not a
            // re-serialized shelfRule, so value edits travel only in rulecalcdata.
            shelfRuleStr
        } else {
            ""
        }
    }

    // 全部规则+各指标和对象原有值+计算状态
    private var shelfRuleStr = ""

    /**
     * Every value becomes a string before reaching updateView, with null becoming empty.
     */
    final override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component ?: ""
        val value2 = value?.toString() ?: ""
        updateView(component, value2)
    }

    private fun updateView(component: String, value: String) {
        // A repeated value for the same component is ignored; bumpRuleVersion resets or clears
        // this map so values can be applied again after a rule reparse.
        if (appliedUpdates[component] == value) return
        appliedUpdates[component] = value

        // Unknown status names are still recorded in appliedUpdates above, so the same unknown
        // value is not checked again.
        if (component == "processstatus") {
            // 只接受 ProcessStatus 中已有的状态，并同步到 UI
            if (ProcessStatus.entries.any { it.name == value }) {
                processstatus = value
                applyProcessStatusToUi(value)
            }
            return
        }
        // photovalue carries a photo value directly and is processed as if the associated control
        // had changed, with no source VM.
        if (component == "photovalue") {
            associatedValueChanged(null, value)
            return
        }
        if (component == "imagedetails") {
            imagedetails = value
            // Both an empty string and an empty JSON array mean no photo.
            photosAttached = value.isNotEmpty() && imagedetails != "[]"
            return
        }
        if (component == "photosattached") {
            photosAttached = value == "1"
            return
        }
        if (component == "scenematch") {
            scenematch = value
            // Without a bound view, or without a parsed rule, only the field is updated;
            // viewDidLoad applies it later.
            if (behavior == null) return
            (behavior as FormRulevalidator).setSceneMatch(scenematch)
            if (shelfRule == null) return
            (behavior as FormRulevalidator).submitRule(shelfRule, this, ruleVersion, buildRenderKey(), renderCache)
            applyProcessStatusToUi(processstatus)
            return
        }
        if (component == "taskid") {
            taskId = value
            return
        }
        // The empty component counts as rule, matching packUpValue.
        if (component == "rule" || TextUtils.isEmpty(component)) {
            //解析规则 JSON，并设置到view
            shelfRuleStr = value
            // Reparsing empties all indicator values; the reset in bumpRuleVersion drops the
            // rulecalcdata dedup entry, so resending the same rulecalcdata fills them again.
            parseShelfRuleStr(true)
            return
        }

        /**
         * rulecalcdata：把保存的识别值与手工值按 valuesource 回填到 shelfRule 各条件的对象值中，然后重新计算结论。
         */
        if (component == "rulecalcdata") {
            ruleCalcDataTmp = value
            // A status in the saved data replaces processstatus only when it names a known
            // ProcessStatus; unparsable JSON leaves it unchanged.
            val stTmp = runCatching { Gson().fromJson(value, RulecalcData::class.java).processstatus }.getOrNull()
            if (!TextUtils.isEmpty(stTmp) && ProcessStatus.entries.any { it.name == stTmp }) {
                processstatus = stTmp ?: ProcessStatus.RESULT_CALC_SUCCEEDED.name
            }
        }
        // Every component not handled above also reaches this point, so any such component
        // re-applies the last saved rulecalcdata to the current rule.
        if (TextUtils.isEmpty(ruleCalcDataTmp)) return

        // Invalid JSON or missing conditionvalues stops here without touching the rule.
        val conditionvalueList = runCatching { Gson().fromJson(ruleCalcDataTmp, RulecalcData::class.java).conditionvalues }.getOrNull() ?: return
        // A rulecalcdata that arrives before the rule stays in ruleCalcDataTmp and is applied on a
        // later update.
        if (shelfRule?.ruleitems.isNullOrEmpty()) return
        val conditions = shelfRule!!.ruleitems[0].conditions
        for (condition in conditions) {
            val conditionValue = conditionvalueList.find { it.conditionkey == condition.conditionkey }
            for (indicatordefine in condition.indicatordefines) {
                // Indicators absent from the saved data keep their current values.
                val savedIndicator = conditionValue?.indicatorvalues?.find { it.indicatorid == indicatordefine.indicatorid } ?: continue
                val aiValueList = savedIndicator.indicatorvalue_ai ?: emptyList()
                val manualValueList = savedIndicator.indicatorvalue ?: emptyList()
                // The saved AI list and manual values go back onto the indicator, so the next
                // packUpValue sees the same AI baseline.
                indicatordefine.indicatorvalue_ai = CalcResultResultIndicatorValue(
                    savedIndicator.indicatorid,
                    ArrayList(aiValueList),
                    ArrayList(manualValueList.map { it.value.orEmpty() })
                )

                // Position counter for objects without an objectid, which are matched to saved
                // entries by order.
                var index = 0
                for (obj in condition.objects) {
                    // nextIndex is taken before a possible reset, so the counter still advances by
                    // one per object.
                    val nextIndex = index + 1
                    // indicatormode 为 "2" 时各对象都取第一项
                    if (condition.indicatormode == "2") index = 0
                    // Example: two objects without ids and AI values [a1, a2] get a1 and a2; with
                    // indicatormode 2 both get a1.
                    val aiValue: String? = if (obj.objectid.isNotEmpty()) {
                        aiValueList.find { it.objectid == obj.objectid }?.value
                    } else {
                        aiValueList.getOrNull(index)?.value
                    }
                    val manualItem: IndicatorValueAi? = if (obj.objectid.isNotEmpty()) {
                        manualValueList.find { it.objectid == obj.objectid }
                    } else {
                        manualValueList.getOrNull(index)
                    }
                    val newValue: String
                    val oriValue: String
                    // manual keeps no original; manual/ai prefers a non-empty manual value over AI
                    // and keeps AI as the original; ai copies AI into both. Example under
                    // manual/ai: AI 3 and manual 4 give value 4 and oriValue 3, which packUpValue
                    // writes out again as manual.
                    when (savedIndicator.valuesource) {
                        "manual", "0" -> {
                            newValue = manualItem?.value ?: ""
                            oriValue = ""
                        }
                        "manual/ai", "1" -> {
                            newValue = manualItem?.value?.takeIf { it.isNotEmpty() } ?: aiValue ?: ""
                            oriValue = aiValue ?: ""
                        }
                        "ai", "2" -> {
                            if (aiValueList.isNotEmpty()) {
                                newValue = aiValue ?: ""
                                oriValue = newValue
                            } else {
                                newValue = ""
                                oriValue = ""
                            }
                        }
                        else -> {
                            newValue = ""
                            oriValue = ""
                        }
                    }
                    // Objects without a value entry for this indicator are left unchanged.
                    obj.mValueList.find { it.indicatorid == savedIndicator.indicatorid }?.let {
                        it.value = newValue
                        it.oriValue = oriValue
                    }
                    index = nextIndex
                }
            }
            val ruleaisupport = shelfRule?.ruleaisupport ?: ""
            // Each condition is recomputed from its restored values, then adjusted for scene
            // mismatch using the rule's AI support flag and the current scenematch.
            RuleValidatorCalculate.applyToCondition(condition)
            RuleValidatorCalculate.applySceneMismatch(condition, ruleaisupport, scenematch)
        }
        // The rule conclusion is derived only after every condition has been recomputed.
        shelfRule?.let { rule ->
            rule.rulevalue = RuleValidatorCalculate.calcRuleValue(rule, scenematch)
            // 失败终态不保留规则结论值
            if (isFailedTerminal) rule.rulevalue = ""
        }
        // The version bump makes the view redraw even though the rule object is the same.
        bumpRuleVersion()
        if (behavior == null) return
        (behavior as FormRulevalidator).setSceneMatch(scenematch)
        (behavior as FormRulevalidator).hasPhoto(currentHasPhoto)
        (behavior as FormRulevalidator).submitRule(shelfRule, this, ruleVersion, buildRenderKey(), renderCache)
        // The stage tip is re-applied after the rule is submitted.
        applyProcessStatusToUi(processstatus)
    }

    //解析规则 JSON，为每个对象初始化空的指标值，并设置到view
    fun parseShelfRuleStr(isReset: Boolean) {
        // An empty rule string leaves the current shelfRule untouched.
        if (TextUtils.isEmpty(shelfRuleStr)) return
        // A JSON null yields a null shelfRule; malformed JSON throws from Gson to the caller.
        val data = Gson().fromJson<RuleValidatorData>(shelfRuleStr, RuleValidatorData::class.java)
        shelfRule = data
        data?.ruleitems?.forEach { ruleItem ->
            ruleItem.conditions.forEach { condition ->
                if (condition.objects.isEmpty()) {
                    // A condition without objects gets one synthetic object with the key all,
                    // named after the condition's scope, so every condition has at least one
                    // object to hold values.
                    condition.objects = arrayListOf(ObjectItem(objectkeys = listOf("all"), objectnames = listOf(condition.scopename)))
                }
                // Every object gets a fresh value list with one empty entry per indicator, so
                // later lookups by indicatorid always find an entry.
                condition.objects.forEach { objectItem ->
                    objectItem.mValueList = ArrayList<ObjectValue>()
                    condition.indicatordefines.forEach { indicatordefine ->
                        objectItem.mValueList.add(ObjectValue(indicatordefine.indicatorid, "", "", ""))
                    }
                }
            }
        }
        // Reset bump: dedup entries other than rule and the empty key are dropped, so values
        // applied to the old rule can be applied to the new one.
        bumpRuleVersion(true)
        if (behavior == null) return
        (behavior as FormRulevalidator).hasPhoto(currentHasPhoto)
        (behavior as FormRulevalidator).submitRule(shelfRule, this, ruleVersion, buildRenderKey(), renderCache)
    }

    // ===== 页面缓存 =====

    /** 按 CACHE_COMPONENTS 逐项取值拼成 JSON，由 setCacheValue 解包回填。 */
    override fun fetchPageCacheValue(value: String): String {
        // Null values, such as minphotos before a rule is parsed, are saved as empty strings; the
        // value argument is not read.
        val obj = JsonObject()
        for (key in CACHE_COMPONENTS) {
            val componentValue = packUpValue(key) ?: ""
            obj.addProperty(key, componentValue)
        }
        return Gson().toJson(obj)
    }

    override fun setCacheValue(info: CacheValueInfo?) {
        if (info == null) {
            super.setCacheValue(null)
            return
        }
        // Cache text that is not a JSON object falls through to the base class.
        val jsonObject = runCatching { Gson().fromJson(info.value, JsonObject::class.java) }.getOrNull()
        if (jsonObject != null) {
            // The loop only tests whether any known key is present; the first hit triggers one
            // full restore and returns.
            for (key in CACHE_COMPONENTS) {
                if (jsonObject.has(key)) {
                    // Applied in CACHE_APPLY_COMPONENTS order: rule first so shelfRule exists, and
                    // scenematch and processstatus before rulecalcdata so the recompute and the
                    // conclusion use them.
                    for (applyKey in CACHE_APPLY_COMPONENTS) {
                        val elem = jsonObject.get(applyKey) ?: continue
                        if (elem.isJsonNull) continue
                        val value: String? = elem.asString
                        // Empty values are skipped so they do not overwrite state.
                        if (value.isNullOrEmpty()) continue
                        updateView(applyKey, value)
                    }
                    // 回填后有规则数据则重绘一次
                    if (behavior != null && shelfRule != null) {
                        (behavior as FormRulevalidator).hasPhoto(currentHasPhoto)
                        (behavior as FormRulevalidator).submitRule(shelfRule, this, ruleVersion, buildRenderKey(), renderCache)
                    }
                    // A handled cache never reaches the base class.
                    return
                }
            }
        }
        super.setCacheValue(info)
    }

    /**
     * 缓存恢复完成后：已有结果时重新派发 onanalysed；尚无结果时取关联照片的值重新驱动分析。
     * 规则全为手工指标且不支持 AI 时跳过。
     */
    override fun onCacheRestoreFinished() {
        // With a finished result and photos, onanalysed is fired again; with no result, analysis
        // restarts from the associated photo control's current value.
        super.onCacheRestoreFinished()
        if (isDestory) return
        val rule = shelfRule ?: return
        val manualOnly = RuleValidatorCalculate.isAllManual(rule) && rule.ruleaisupport == "0"
        // Only the two RESULT_CALC statuses count as a result; an in-progress or failed stage
        // restored from cache leads to a new analysis.
        val hasResult = processstatus == ProcessStatus.RESULT_CALC_SUCCEEDED.name || processstatus == ProcessStatus.RESULT_CALC_FAILED.name
        if (hasResult) {
            // Manual-only rules, or rules without photos, restore silently.
            if (!manualOnly && currentHasPhoto) fireOnAnalysedEvent(onanalysedData)
            return
        }
        if (manualOnly) return
        val photoVM = locateAssociatedPhotoVM() ?: return
        var photoValue = (photoVM as? SimpleValueProtocol)?.fetchValue(null) ?: ""
        // 分组照片的 fetchValue 可能为空，改取已投递的值
        if (TextUtils.isEmpty(photoValue) && photoVM is FormPhotoGroupViewModel) photoValue = photoVM.fetchDeliveredValue()
        if (TextUtils.isEmpty(photoValue)) return
        // Going through associatedValueChanged records the source VM so that it is locked during
        // the upload.
        associatedValueChanged(photoVM, photoValue)
    }

    /**
     * A candidate must be a simple-value control of type photo or groupphoto whose code appears in
     * the model's associatedPhoto list.
     */
    private fun isAssociatedPhotoVM(vm: FormViewModel?): Boolean {
        if (vm == null) return false
        if (vm !is SimpleValueProtocol) return false
        if (vm.type != "photo" && vm.type != "groupphoto") return false
        return ruleModel.associatedPhoto.any { it.control == vm.code }
    }

    /** 查找关联的照片控件：优先在本组件所在的数组行内查找，其次在页面顶层与数组控件的焦点行中查找。 */
    private fun locateAssociatedPhotoVM(): FormViewModel? {
        // Two passes: first any array row that contains this VM, so a validator inside a row uses
        // the photo in its own row; then the top-level VMs and the focused row of each array.
        var found: FormViewModel? = null
        val set = getFormViewModelCallback()?.getPageDataVMSet() as? PageDataVMSet
        set?.readVM { dataVMs ->
            for (dataVM in dataVMs) {
                val arrayVM = dataVM as? FormViewModel
                if (arrayVM != null && arrayVM is ArrayControlFCProtocol) {
                    try {
                        // The casts run inside the try; a failure on one array is printed and the
                        // search moves on to the next VM.
                        val rowVMs = (arrayVM as ArrayControlBaseProtocol).totalRowVMs
                        if (rowVMs.isNotEmpty()) {
                            for (rowVM in rowVMs) {
                                val subVMs = rowVM?.subVMs ?: continue
                                // Identity comparison, so only the row holding this exact instance
                                // matches.
                                if (subVMs.any { it === this@FormRuleValidatorViewModel }) {
                                    for (subVM in subVMs) {
                                        if (subVM !== this@FormRuleValidatorViewModel && isAssociatedPhotoVM(subVM)) {
                                            found = subVM
                                            // Leaves the readVM lambda with found set, so the
                                            // second pass does not run.
                                            return@readVM
                                        }
                                    }
                                }
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            for (dataVM in dataVMs) {
                val vm = dataVM as? FormViewModel ?: continue
                if (isAssociatedPhotoVM(vm)) {
                    found = vm
                    return@readVM
                }
                if (vm is ArrayControlFCProtocol) {
                    try {
                        val rowVMs = (vm as ArrayControlBaseProtocol).totalRowVMs
                        if (rowVMs.isEmpty()) continue
                        // The focused row comes from focusRowIndexPath; a missing or non-Int entry
                        // throws and is caught below.
                        val row = vm.focusRowIndexPath["row"] as Int
                        // An index past the last row skips that array.
                        if (rowVMs.size <= row) continue
                        val subVMs = rowVMs[row]?.subVMs!!
                        for (subVM in subVMs) {
                            if (isAssociatedPhotoVM(subVM)) {
                                found = subVM
                                return@readVM
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        // Null when no associated photo control is found on the page.
        return found
    }

    // ===== ConstraintCheckProtocol 提交校验 =====

    /**
     * 任一条件编辑中或正在识别时阻断；支持 AI 的规则在必填或已有照片时校验手工指标，
     * 否则有填写值则提示未填完整；其余情况只在必填或已有填写值时校验手工指标。
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // Checks run in order: an editing condition, a running analysis, then the manual
        // indicators.
        val v = behavior?.view as? FormRulevalidator
        val rule = shelfRule
        if (rule != null) {
            // Only the first rule item's conditions are checked for editing.
            val hasEditing = rule.ruleitems[0].conditions.any { it.isEditing }
            if (hasEditing) return ValidateResult(false, "${rule.scenename} 手动调整中，请先确认或取消")
        }

        // Blocks while the current manager is operating, even when the rule is null.
        if (vmManager?.isOperating() == true) return ValidateResult(false, "${shelfRule?.scenename} 识别中，请稍候")

        // Rules with AI indicators or AI support: required or photographed controls must fill
        // their manual indicators, an optional control with values but no photos is rejected
        // without marks, and an empty optional control passes.
        if (rule != null && !(RuleValidatorCalculate.isAllManual(rule) && rule.ruleaisupport == "0")) {
            return when {
                isRequired -> checkAndMarkManualError(v)
                currentHasPhoto -> checkAndMarkManualError(v)
                hasAnyIndicatorValue() -> {
                    clearManualError(v)
                    ValidateResult(false, "${rule.scenename} 存在必填信息未填写，请检查")
                }
                else -> { clearManualError(v); ValidateResult.right() }
            }
        }

        // Manual-only rules: an optional control with no values passes; otherwise every manual
        // indicator must be filled.
        if (!isRequired && !hasAnyIndicatorValue()) {
            clearManualError(v)
            return ValidateResult.right()
        }
        return checkAndMarkManualError(v)
    }

    /**
     * Stores the keys so a rebuilt view shows the same marks, and fails when any key is present.
     */
    private fun checkAndMarkManualError(v: FormRulevalidator?): ValidateResult {
        val manualErrorKeys = computeManualErrorKeys()
        cachedManualErrorKeys = manualErrorKeys
        v?.markManualError(manualErrorKeys)
        return if (manualErrorKeys.isNotEmpty()) ValidateResult(false, "${shelfRule?.scenename} 场景存在手工指标未填写，请补充后再提交") else ValidateResult.right()
    }

    /**
     * Clears both the marks in the view and the cached keys.
     */
    private fun clearManualError(v: FormRulevalidator?) {
        v?.markManualError(emptySet())
        cachedManualErrorKeys = emptySet()
    }

    /** 任一对象的任一指标值非空即为 true。 */
    private fun hasAnyIndicatorValue(): Boolean {
        // Any non-empty value counts, whether AI-filled or manual.
        val rule = shelfRule ?: return false
        return rule.ruleitems?.any { ri -> ri.conditions.any { c ->
            c.objects.any { o -> (o.mValueList.any { ov -> !ov.value.isNullOrEmpty() }) }
        } } ?: false
    }

    private fun computeManualErrorKeys(): Set<String> {
        val keys = mutableSetOf<String>()
        val rule = shelfRule ?: return keys
        // Example: indicator i1 with inputmode 0 and an object with objectkeys [a, b] and an empty
        // value in condition c1 gives i1@a,b@c1. Other input modes, objects that
        // RuleValidatorCalculate.isNotRequired excludes and objects without a value entry are not
        // reported.
        rule.ruleitems[0].conditions.forEach { c ->
            c.indicatordefines.forEach { ind ->
                c.objects.forEachIndexed { i, o ->
                    if (RuleValidatorCalculate.isNotRequired(ind, i, o.objectid)) return@forEachIndexed
                    val objKeys = o.objectkeys.joinToString(",")
                    val key = "${ind.indicatorid}@$objKeys@${c.conditionkey}"
                    val manualVal = o.mValueList.find { it.indicatorid == ind.indicatorid }
                    val missing = ind.inputmode == "0" && manualVal != null && TextUtils.isEmpty(manualVal.value)
                    if (missing) keys.add(key)
                }
            }
        }
        return keys
    }

    // ===== AssociatedProtocol =====

    override fun associatedMatch(vm: FormViewModel, code: String): Boolean {
        // Matches on the code alone; vm is not inspected.
        return ruleModel.associatedPhoto.any { it.control == code }
    }

    /**
     * Empty values reset the control; otherwise photos are filtered, business data is built from
     * the page's __linkparam navigation parameter and startAnalyse is called.
     */
    override fun associatedValueChanged(vm: FormViewModel?, values: String?) {
        associatedFromViewVM = vm
        // Set before any early return, so even an ignored change updates the photo flag.
        photosAttached = !TextUtils.isEmpty(values)
        val shelfRuleLocal = shelfRule
        // With no rule parsed this is false and ruleaisupport is null rather than 0, so processing
        // continues.
        val hasAiIndicator = shelfRuleLocal?.ruleitems?.any { item -> item.conditions.any { condition -> condition.indicatordefines.any { it.inputmode != "0" } } } ?: false
        // 全为手工指标且不支持 AI 时不处理照片
        if (!hasAiIndicator) {
            if (shelfRule?.ruleaisupport == "0") return
        }
        // Removing the photos clears results while keeping manual values; see
        // resetForNoPhotoProcessing.
        if (TextUtils.isEmpty(values)) {
            resetForNoPhotoProcessing()
            val v = behavior?.view as? FormRulevalidator
            clearManualError(v)
            return
        }
        photosAttached = true
        // The cache is notified at once so the photo flag survives a restore even before the
        // analysis finishes.
        notifyPageCacheValueChanged()
        val v = behavior as? FormRulevalidator
        v?.hasPhoto(true)

        // Stored before parsing so that retryAnalyse can resend the same value.
        lastAnalysePhotoValue = values
        uploadFileInfos = mutableListOf()
        groupRawImages = null
        // A value that is not a JSON array is treated as no photo.
        val rawValueList = try {
            JSONArray(values)
        } catch (e: Exception) {
            resetForNoPhotoProcessing()
            return
        }
        // If any element is itself an array, the whole value is treated as grouped.
        if (isGroupArrayValue(rawValueList)) {
            if (collectGroupValue(rawValueList)) return  // collectGroupValue 内部已 resetForNoPhotoProcessing
        } else {
            if (collectNormalValue(rawValueList)) return
        }

        val params = getFormViewModelCallback()?.getNavigationParam() ?: return
        // Example: a normal value whose entries are all non-objects collects nothing and stops
        // here without a reset.
        if (uploadFileInfos.isEmpty() && groupRawImages == null) return
        // customerid and customertype come from the __linkparam map; a missing key becomes the
        // string null through toString.
        val itemMap = params["__linkparam"] as? Map<*, *> ?: return
        if (itemMap.isEmpty()) return
        if (TextUtils.isEmpty(shelfRuleStr)) return
        bizData = mutableMapOf<String, Any?>(
            "customerid" to itemMap["id"].toString(),
            "customertype" to itemMap["customertype"].toString(),
            "rule" to shelfRuleStr
        )
        // Grouped photos also send their raw structure as images; the field is cleared after use
        // so a later normal value does not carry it.
        groupRawImages?.let {
            bizData["images"] = it.toString()
            groupRawImages = null
        }
        // 记录分析目标，上传开始时将其置为只读
        pendingAnalyseTargets.addLast(vm)
        // The source VM is queued before startAnalyse and is taken off the queue when the manager
        // reports the upload start.
        startAnalyse()
    }

    /**
     * 发起分析：与上次相同的 key 正在进行或已成功时跳过；否则清空 AI 值与结论、重绘，
     * 进入 PHOTO_IN_PROGRESS 并以新的分析代数启动上传。
     */
    private fun startAnalyse() {
        // Each early return here leaves the current results and processstatus untouched.
        if (isDestory) return
        val rule = shelfRule ?: return
        if (RuleValidatorCalculate.isAllManual(rule) && rule.ruleaisupport == "0") return

        // Copies, so later changes to uploadFileInfos or bizData do not alter the analysis being
        // launched.
        val files = uploadFileInfos.toMutableList()
        val biz = bizData.toMutableMap()
        if (files.isEmpty() && biz["images"] == null) return

        val key = buildAnalyseKey(files, biz)
        // Example: the same sorted files, rule, customer and images are ignored while the manager
        // is still operating or after a success; after a failure the same key runs again.
        if (key == lastAnalyseKey && (vmManager?.isOperating() == true || lastAnalyseSucceeded)) return

        lastAnalyseKey = key
        lastAnalyseSucceeded = false
        // Before launching: clear AI values, reset the result fields, recompute with manual values
        // only, then clear conclusions so none are shown until the new result.
        clearAiValuesForRephoto()
        resetCalcResultSkeleton()
        RuleValidatorCalculate.recomputeAll(shelfRule, scenematch)
        clearCalcConclusions()
        bumpRuleVersion()
        (behavior as? FormRulevalidator)?.submitRule(shelfRule, this, ruleVersion, buildRenderKey(), renderCache)
        (behavior as? FormRulevalidator)?.onManagerTip(TaskStatus.UploadImage, 1, null)
        // Passing true saves the in-progress stage to the page cache.
        setProcessStatus(ProcessStatus.PHOTO_IN_PROGRESS, true)

        // The incremented generation makes any retry still pending from an earlier launch return
        // without effect.
        launchAnalyse(files, biz, ++analyseGeneration, attempt = 0)
    }

    /**
     * Prefers the last analysed photo value, then the photo control's current value;
     * associatedValueChanged rebuilds files and business data from it.
     */
    private fun retryAnalyse() {
        if (isDestory) return
        val vm = (associatedFromViewVM ?: locateAssociatedPhotoVM()) ?: return
        var value = lastAnalysePhotoValue ?: ""
        if (TextUtils.isEmpty(value)) {
            value = (vm as? SimpleValueProtocol)?.fetchValue(null) ?: ""
            // 分组照片的 fetchValue 可能为空，改取已投递的值
            if (TextUtils.isEmpty(value) && vm is FormPhotoGroupViewModel) value = vm.fetchDeliveredValue()
        }
        if (TextUtils.isEmpty(value)) return
        // After a success with the same key this does nothing, because startAnalyse skips a key
        // that already succeeded.
        associatedValueChanged(vm, value)
    }

    /**
     * Clears conclusions at condition, object and value level, then the rule conclusion.
     */
    private fun clearCalcConclusions() {
        shelfRule?.ruleitems?.forEach { ruleItem ->
            for (condition in ruleItem.conditions) {
                condition.mConditionvalue = ""
                for (objectItem in condition.objects) {
                    objectItem.mConditionvalue = ""
                    for (objectValue in objectItem.mValueList) {
                        objectValue.mConditionvalue = ""
                    }
                }
            }
        }
        shelfRule?.rulevalue = ""
    }

    /** 重新拍照时清空非手工指标的 AI 结果与对象值。 */
    private fun clearAiValuesForRephoto() {
        // Manual indicators (inputmode 0) keep their values; every other indicator loses its AI
        // list and its object values.
        shelfRule?.ruleitems?.forEach { ruleItem ->
            for (condition in ruleItem.conditions) {
                for (indicatordefine in condition.indicatordefines) {
                    if (indicatordefine.inputmode == "0") continue
                    indicatordefine.indicatorvalue_ai = null
                    for (objectItem in condition.objects) {
                        objectItem.mValueList.find { it.indicatorid == indicatordefine.indicatorid }?.let {
                            it.value = ""
                            it.oriValue = ""
                        }
                    }
                }
            }
        }
    }

    private fun resetCalcResultSkeleton() {
        taskId = ""
        imagedetails = ""
        // rulestatus is set to 1 here and replaced by the result's status on completion;
        // scenematch is cleared so the recompute runs without a scene.
        rulestatus = "1"
        scenematch = ""
        onanalysedData = null
    }

    /** 并发已满时延迟重试，最多 ANALYSE_RETRY_MAX 次；分析代数变化后放弃。 */
    private fun launchAnalyse(files: List<RuleValidatorFile>, biz: Map<String, Any?>, generation: Int, attempt: Int) {
        // A changed generation means a newer launch or a reset has superseded this one.
        if (isDestory || generation != analyseGeneration) return
        // Example: with 10 managers operating across all instances, this launch retries every 1500
        // ms and gives up silently after 20 retries, about 30 seconds.
        if (!hasCapacity()) {
            if (attempt >= ANALYSE_RETRY_MAX) return
            Handler(Looper.getMainLooper()).postDelayed({ launchAnalyse(files, biz, generation, attempt + 1) }, ANALYSE_RETRY_DELAY_MS)
            return
        }
        // Falls back to the application context kept in initView; with neither, nothing starts.
        val ctx = context ?: appContext ?: return
        // Any earlier manager of this instance is cancelled before the new one replaces it.
        vmManager?.cancel()
        val manager = RuleValidatorManager()
        vmManager = manager
        // Registered in the shared list before the upload so other instances count it toward the
        // limit.
        registerActive(manager)
        manager.setRefreshListener(vmManagerListener)
        manager.upLoad(ctx, files, biz.toMutableMap() as MutableMap<String, Any>)
    }

    private val vmManagerListener = object : RuleValidatorManager.RuleValidatorRefreshListener {
        // Maps each stage report to processstatus and a view tip; in-progress stages are not
        // cached, failures are.
        override fun onCurrentTip(status: TaskStatus, result: Int, detail: String?) {
            if (isDestory) return
            // Runs first so the photo control is locked or unlocked before the status changes.
            handleAnalyseTip(status, result)
            // 进度阶段映射为 processstatus
            if (status == TaskStatus.UploadImage && result == 1) {
                setProcessStatus(ProcessStatus.PHOTO_IN_PROGRESS, false)
            } else if (status == TaskStatus.UploadImage && result == 0) {
                setProcessStatus(ProcessStatus.PHOTO_UPLOAD_FAILED, true)
            } else if (status == TaskStatus.CalcDetect && result == 1) {
                setProcessStatus(ProcessStatus.SUBMIT_IN_PROGRESS, false)
            } else if (status == TaskStatus.CalcDetect && result == 0) {
                setProcessStatus(ProcessStatus.SUBMIT_FAILED, true)
            } else if (status == TaskStatus.CalcResult && result == 1) {
                setProcessStatus(ProcessStatus.POLL_IN_PROGRESS, false)
            } else if (status == TaskStatus.CalcResult && result == 0) {
                // poll_limit_reached in detail selects the limit status; any other poll failure is
                // POLL_FAILED.
                setProcessStatus(if (detail == "poll_limit_reached") ProcessStatus.POLL_LIMIT_REACHED else ProcessStatus.POLL_FAILED, true)
            }
            // 轮询达到上限时改为展示提示文案
            val displayDetail = if (status == TaskStatus.CalcResult && result == 0 && detail == "poll_limit_reached") POLL_LIMIT_TIP else detail
            (behavior as? FormRulevalidator)?.onManagerTip(status, result, displayDetail)
        }

        // State is updated even when no view is bound; the view is only told when present.
        override fun complete(resultList: CalcResult, calcTaskId: String) {
            if (isDestory) return
            handleAnalyseComplete(resultList, calcTaskId)
            val v = (behavior as? FormRulevalidator) ?: return
            v.onManagerComplete(resultList, calcTaskId)
        }
    }

    /** 等待开始上传的分析目标 VM。 */
    private val pendingAnalyseTargets = ArrayDeque<FormViewModel?>()
    /** 已开始上传并被置为只读的分析目标 VM，用于解锁。 */
    private val inflightAnalyseTargets = ArrayDeque<FormViewModel?>()

    /**
     * Example: files /b.jpg and /a.jpg with customer c1 give /a.jpg|/b.jpg#H1#c1#H2, where H1 and
     * H2 are the hash codes of rule and images; a null images hashes to 0.
     */
    private fun buildAnalyseKey(files: List<RuleValidatorFile>, biz: Map<String, Any?>): String {
        return "${files.mapNotNull { it.filePath }.sorted().joinToString("|")}#${biz["rule"].hashCode()}#${biz["customerid"]}#${biz["images"].hashCode()}"
    }

    /** processstatus 是否处于失败终态。 */
    private val isFailedTerminal: Boolean get() = FAILED_TERMINAL_STATUSES.contains(processstatus)

    /** 更新 processstatus，snapshot 为 true 时通知页面缓存。 */
    private fun setProcessStatus(to: ProcessStatus, snapshot: Boolean) {
        // An unchanged status neither writes nor notifies the cache.
        if (processstatus == to.name) return
        processstatus = to.name
        if (snapshot) notifyPageCacheValueChanged()
    }

    /**
     * Replays a stored status as the matching manager tip; RESULT_CALC_SUCCEEDED and unknown
     * values show nothing.
     */
    private fun applyProcessStatusToUi(status: String, target: FormRulevalidator? = null) {
        if (isDestory) return
        val v = target ?: (behavior as? FormRulevalidator) ?: return
        when (status) {
            ProcessStatus.PHOTO_IN_PROGRESS.name -> v.onManagerTip(TaskStatus.UploadImage, 1, null)
            ProcessStatus.PHOTO_UPLOAD_FAILED.name -> v.onManagerTip(TaskStatus.UploadImage, 0, null)
            ProcessStatus.SUBMIT_IN_PROGRESS.name -> v.onManagerTip(TaskStatus.CalcDetect, 1, null)
            ProcessStatus.SUBMIT_FAILED.name -> v.onManagerTip(TaskStatus.CalcDetect, 0, null)
            ProcessStatus.POLL_IN_PROGRESS.name -> v.onManagerTip(TaskStatus.CalcResult, 1, null)
            // The poll limit reuses the same tip text as the live report.
            ProcessStatus.POLL_LIMIT_REACHED.name -> v.onManagerTip(TaskStatus.CalcResult, 0, POLL_LIMIT_TIP)
            ProcessStatus.POLL_FAILED.name, ProcessStatus.RESULT_CALC_FAILED.name -> v.onManagerTip(TaskStatus.CalcResult, 0, null)
            else -> {}
        }
    }

    /**
     * 上传开始(UploadImage,1)时取出队首分析目标置为只读；
     * 任一阶段失败或进入 CalcDetect 时解锁。
     */
    private fun handleAnalyseTip(status: TaskStatus, result: Int) {
        // Only the first upload-started report per analysis locks a target: the oldest queued VM,
        // or the last source VM when the queue is empty.
        if (status == TaskStatus.UploadImage && result == 1 && !analyseStarted) {
            analyseStarted = true
            val t = pendingAnalyseTargets.removeFirstOrNull() ?: associatedFromViewVM
            inflightAnalyseTargets.addLast(t)
            t?.setReadonly(true)
        }
        // Any failure report, or reaching CalcDetect, ends the locked phase.
        if (analyseStarted && (result != 1 || status == TaskStatus.CalcDetect)) {
            analyseStarted = false
            unlockInflightTarget()
        }
    }

    /** 解锁当前在飞的分析目标。 */
    private fun unlockInflightTarget() {
        // Falls back to the last source VM when nothing is in flight.
        val t = inflightAnalyseTargets.removeFirstOrNull() ?: associatedFromViewVM
        t?.setReadonly(false)
    }

    /**
     * 识别完成：保存 taskId、scenematch、imagedetails、rulestatus；
     * status 为 2/3 时回填 AI 结果、重新计算并派发 onanalysed，失败时清空规则结论值。
     */
    private fun handleAnalyseComplete(resultList: CalcResult, taskId: String) {
        // The result fields are stored for every status; only 2 and 3 go on to apply results.
        this.taskId = taskId
        this.scenematch = resultList.scenematch ?: ""
        // The progress is serialized to JSON as imagedetails, which also feeds currentHasPhoto.
        this.imagedetails = resultList.progress?.let { GsonBuilder().serializeNulls().create().toJson(it) } ?: ""
        rulestatus = resultList.status.toString()
        onanalysedData = resultList
        // Unlocks a target that is still locked because no earlier report ended the phase.
        if (analyseStarted) { analyseStarted = false; unlockInflightTarget() }
        // Any other status leaves the rule values and processstatus as they are.
        if (resultList.status != 2 && resultList.status != 3) return
        RuleValidatorCalculate.applyAiResult(shelfRule, resultList)
        RuleValidatorCalculate.recomputeAll(shelfRule, scenematch)
        bumpRuleVersion()
        // Status 2 marks success so startAnalyse skips the same key; status 3 ends in a failed
        // terminal status and drops the conclusion.
        if (resultList.status == 2) {
            lastAnalyseSucceeded = true
            setProcessStatus(ProcessStatus.RESULT_CALC_SUCCEEDED, true)
        } else {
            setProcessStatus(ProcessStatus.RESULT_CALC_FAILED, true)
            shelfRule?.rulevalue = ""
        }
        // onanalysed is fired for both status 2 and status 3.
        fireOnAnalysedEvent(resultList)
    }

    /**
     * Passes the result as appData inside a MemoryVM named __linkparam to the onanalysed event,
     * then reports a value change.
     */
    private fun fireOnAnalysedEvent(resultList: CalcResult?) {
        val toolVMs = ArrayList<DataVM>()
        val params = ArrayList<Any?>()
        params.add(HashMap<String, Any?>().also { it["appData"] = resultList })
        toolVMs.add(MemoryVM("__linkparam", params))
        execEvent2(getEvent("onanalysed"), toolVMs, null)
        valueDidChange(false)
    }

    /**
     * Cancels the manager, invalidates pending retries through the generation, forgets the last
     * key and photo value, unlocks photo controls and empties the caches; shelfRule and
     * processstatus are kept.
     */
    override fun release() {
        vmManager?.cancel()
        vmManager = null
        appContext = null
        analyseStarted = false
        analyseGeneration++
        lastAnalyseKey = null
        lastAnalyseSucceeded = false
        lastAnalysePhotoValue = null
        unlockPendingAnalyseTargets()
        renderCache.clear()
        appliedUpdates.clear()
    }

    private var appContext: Context? = null

    // ===== 照片值解析 =====
    // 照片值为 JSON 数组；元素为数组时按分组照片处理（组内元素为 {photo:{...}}）。
    private fun isGroupArrayValue(arr: JSONArray): Boolean {
        // Example: an array whose second element is itself an array is treated as grouped.
        for (i in 0 until arr.length()) {
            val e = arr.get(i)
            if (e is JSONArray) return true
        }
        return false
    }

    /** 取分组内第 idx 项的 photo 对象。 */
    private fun photoObject(g: JSONArray, idx: Int): JSONObject? {
        // Returns null when the item is missing, is not an object or has no photo object.
        val item = g.opt(idx)
        return (item as? JSONObject)?.opt("photo") as? JSONObject
    }

    /** 按 XtaiAuth 的开关，拦截模糊或翻拍（值为 "2"）的照片。 */
    private fun isPhotoBlocked(photoObj: JSONObject): Boolean {
        // Only the string 2 triggers blocking, and only when the matching XtaiAuth switch is on.
        val isBlur = photoObj.optString("isblur") == "2"
        val isFake = photoObj.optString("isfake") == "2"
        return (XtaiAuth.BLOCK_BLUR && isBlur) || (XtaiAuth.BLOCK_FAKE && isFake)
    }

    /**
     * Maps storage, datetime and source; optString turns missing keys into empty strings.
     */
    private fun toFileInfo(photoObj: JSONObject): RuleValidatorFile = RuleValidatorFile(
        photoObj.optString("storage"),
        photoObj.optString("datetime"),
        photoObj.optString("source")
    )

    /** 普通照片：收集未被拦截的照片；全部被拦截时重置并返回 true。 */
    private fun collectNormalValue(rawValueList: JSONArray): Boolean {
        // total counts object entries only, so an array of non-objects never triggers the reset.
        var total = 0
        for (i in 0 until rawValueList.length()) {
            val photoObj = rawValueList.optJSONObject(i) ?: continue
            total++
            if (!isPhotoBlocked(photoObj)) uploadFileInfos.add(toFileInfo(photoObj))
        }
        // Example: three photos, all blurred, with blur blocking on give total 3 and no files, so
        // the control resets and the caller stops.
        if (uploadFileInfos.isEmpty() && total > 0) { resetForNoPhotoProcessing(); return true }
        return false
    }

    /** 分组照片：组内有照片被拦截则整组跳过；全部被拦截时重置并返回 true。 */
    private fun collectGroupValue(rawValueList: JSONArray): Boolean {
        var total = 0
        val valueGroup = JSONArray()
        for (i in 0 until rawValueList.length()) {
            val groupImg = rawValueList.get(i)
            // Non-array elements in a grouped value are ignored.
            if (groupImg !is JSONArray) continue
            var blockedInGroup = false
            for (j in 0 until groupImg.length()) {
                val photoObj = photoObject(groupImg, j) ?: continue
                total++
                if (isPhotoBlocked(photoObj)) blockedInGroup = true
            }
            // One blocked photo drops its whole group.
            if (blockedInGroup) continue
            valueGroup.put(groupImg)
            for (j in 0 until groupImg.length()) {
                val photoObj = photoObject(groupImg, j) ?: continue
                uploadFileInfos.add(toFileInfo(photoObj))
            }
        }
        // Set even when no group survives; an empty array still counts as present in the checks of
        // associatedValueChanged and startAnalyse.
        groupRawImages = valueGroup
        if (uploadFileInfos.isEmpty() && total > 0) { resetForNoPhotoProcessing(); return true }
        return false
    }

    /**
     * 无可用照片：取消进行中的分析并清空识别结果，重新解析规则，
     * 保留手工指标已填的值并重新计算，最后将状态置为 RESULT_CALC_SUCCEEDED。
     */
    private fun resetForNoPhotoProcessing() {
        (behavior as? FormRulevalidator)?.resetForNoPhoto()
        // Stops the current analysis and invalidates retries before the result fields are cleared.
        vmManager?.cancel()
        vmManager = null
        analyseStarted = false
        analyseGeneration++
        lastAnalyseKey = null
        lastAnalyseSucceeded = false
        unlockPendingAnalyseTargets()

        // Clears everything tied to photos and results, including the stored upload inputs.
        taskId = ""
        imagedetails = ""
        photosAttached = false
        rulestatus = ""
        scenematch = ""
        onanalysedData = null
        uploadFileInfos.clear()
        bizData.clear()
        groupRawImages = null
        lastAnalysePhotoValue = null

        // 记录手工指标已填写的值
        val retraceTargets = shelfRule?.ruleitems?.flatMap { ruleItem ->
            ruleItem.conditions.flatMap { condition ->
                condition.indicatordefines.filter { it.inputmode == "0" }.flatMap { manualDefine ->
                    condition.objects.mapNotNull { value ->
                        val objectValue = value.mValueList.find { it.indicatorid == manualDefine.indicatorid }
                        // Snapshots every inputmode 0 value whose value or original is non-empty,
                        // across all rule items.
                        if ((objectValue?.value ?: "").isNotEmpty() || (objectValue?.oriValue ?: "").isNotEmpty()) {
                            ManualValueSnapshot(condition.conditionkey, value.objectid, manualDefine.indicatorid, objectValue?.value ?: "", objectValue?.oriValue ?: "")
                        } else null
                    }
                }
            }
        } ?: emptyList()

        // 重新解析规则（清空所有指标值）
        parseShelfRuleStr(true)

        // 还原手工填写的值
        if (retraceTargets.isNotEmpty()) {
            // Restores into the first rule item only, matching each snapshot by condition key and
            // object id.
            shelfRule?.ruleitems?.firstOrNull()?.conditions?.forEach { condition ->
                retraceTargets.filter { it.conditionKey == condition.conditionkey }.forEach { retraceValue ->
                    condition.objects.find { it.objectid == retraceValue.objectId }?.mValueList?.find { it.indicatorid == retraceValue.indicatorId }?.let { out ->
                        out.value = retraceValue.value
                        out.oriValue = retraceValue.oriValue
                    }
                }
            }
            // 还原后重新计算
            RuleValidatorCalculate.recomputeAll(shelfRule, scenematch)
            // Redrawn here only when something was restored; parseShelfRuleStr has already
            // submitted the emptied rule.
            bumpRuleVersion()
            (behavior as? FormRulevalidator)?.submitRule(shelfRule, this, ruleVersion, buildRenderKey(), renderCache)
        }

        // Ends in RESULT_CALC_SUCCEEDED, which is not a failed terminal status, so the recomputed
        // conclusion is output again.
        setProcessStatus(ProcessStatus.RESULT_CALC_SUCCEEDED, true)
        valueDidChange(false)
    }

    /** 解锁所有在飞的分析目标并清空等待队列。 */
    private fun unlockPendingAnalyseTargets() {
        // Each in-flight target is unlocked; queued targets were never locked and are simply
        // dropped.
        while (inflightAnalyseTargets.isNotEmpty()) { inflightAnalyseTargets.removeFirst()?.setReadonly(false) }
        pendingAnalyseTargets.clear()
    }

    /**
     * Example: version 3, scene s, task t1, photo present, collapsed, editable and one error key
     * give 3|s|t1|true|false|false|i1@all@c1; sorting the keys makes their order irrelevant.
     */
    private fun buildRenderKey(): String = "$ruleVersion|$scenematch|$taskId|$currentHasPhoto|$isExpanded|$isReadonly|${cachedManualErrorKeys?.sorted()?.joinToString(",") ?: ""}"

    /**
     * Holds one manual value while the rule is reparsed.
     */
    private class ManualValueSnapshot(
        val conditionKey: String,
        val objectId: String,
        val indicatorId: String,
        val value: String,
        val oriValue: String
    )

    /**
     * Shared by every instance of this VM.
     */
    companion object {
        private const val ANALYSE_RETRY_DELAY_MS = 1500L
        private const val ANALYSE_RETRY_MAX = 20
        /**
         * At most this many managers may be operating at once across all instances; launchAnalyse
         * checks this before creating a manager.
         */
        private const val MAX_CONCURRENT_ANALYSE = 10
        private val analyseLock = Any()
        /**
         * Guarded by analyseLock; finished managers are pruned on each count.
         */
        private val activeManagers = ArrayList<RuleValidatorManager>()
        private fun activeCountLocked(): Int { activeManagers.removeAll { !it.isOperating() }; return activeManagers.size }
        private fun hasCapacity(): Boolean = synchronized(analyseLock) { activeCountLocked() < MAX_CONCURRENT_ANALYSE }
        /**
         * Prunes first so that the list does not grow with finished managers.
         */
        private fun registerActive(m: RuleValidatorManager) { synchronized(analyseLock) { activeCountLocked(); activeManagers.add(m) } }
        private const val POLL_LIMIT_TIP = "识别结果查询次数已达上限，请稍后重试"
        /**
         * In these statuses packUpValue, the view callback and the rulecalcdata path of updateView
         * drop the rule conclusion.
         */
        private val FAILED_TERMINAL_STATUSES = setOf(
            ProcessStatus.PHOTO_UPLOAD_FAILED.name,
            ProcessStatus.SUBMIT_FAILED.name,
            ProcessStatus.POLL_FAILED.name,
            ProcessStatus.POLL_LIMIT_REACHED.name,
            ProcessStatus.RESULT_CALC_FAILED.name,
        )
    }
}
