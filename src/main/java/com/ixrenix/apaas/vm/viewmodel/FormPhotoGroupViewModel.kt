package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.engine.bizuiengine.category.PageDataVMSet
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlBaseProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.AssociatedProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.FileTakerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.storageservice.UploadFileInfo
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormGroupPhotoBean
import com.ixrenix.apaas.vm.model.widget.FormPhotoBean
import com.ixrenix.apaas.vm.protocol.Identifiable
import com.ixrenix.apaas.widget.view.photo.FormGroupPhotoView
import com.ixrenix.apaas.widget.view.photo.FormPhotoGroupItemView
import java.util.Locale
import java.util.UUID

class FormPhotoGroupViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, FileTakerProtocol, Identifiable {

    override val id: String = UUID.randomUUID().toString()


    private val groupItemViewModels = mutableListOf<MutableList<FormPhotoGroupItemViewModel>>()
    private var cachedValidate: Pair<Boolean, String>? = null

    private var runtimeInitGroups: String = "1"
    private var runtimeAllowEditGroup: String = "0"
    private var runtimeMaxGroups: String = "10"
    private var runtimeSlots: MutableList<FormGroupPhotoBean.SlotItem> = mutableListOf()
    private var slotsApplied = false
    private var runtimeMaxNumber: String = ""
    private var runtimeMinNumber: String = ""
    private var runtimeSuggestNumber: String = ""
    private var runtimeScene: String = ""
    /**最近一次下发的组值（JSON 数组字符串） */
    private var runtimeValue: String = ""

    private var nextGroupIndex = 0

    private var hasAssociated = false
    private var lastAssociatedValue: String? = null

    /** 无 slot 配置时为自由模式 */
    val isFreePhotoMode: Boolean get() = runtimeSlots.isEmpty()

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    fun getGroupsItemViewModels(): List<List<FormPhotoGroupItemViewModel>> = groupItemViewModels

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val bean = model as FormGroupPhotoBean
        runtimeInitGroups = bean.initGroups
        runtimeAllowEditGroup = bean.allowEditGroup
        runtimeMaxGroups = bean.maxGroups
        runtimeSlots.clear()
        runtimeSlots.addAll(bean.slots.map {
            FormGroupPhotoBean.SlotItem(it.code, it.title, it.required)
        })
        runtimeMaxNumber = bean._maxNumber
        runtimeMinNumber = bean._minNumber
        runtimeSuggestNumber = bean._suggestNumber

        structureDirty = true
        buildGroupItemViewModels()
    }

    fun getModel(): FormGroupPhotoBean = model as FormGroupPhotoBean

    override fun initView(context: Context): FormViewBehavior<*> {
        val bean = getModel()
        val mode = getMode()
        val view = FormGroupPhotoView(
            context,
            mode,
            model as ViewBean,
            false
        )
        val isColumn = TextUtils.equals(bean.titlePosition, "left")
        view.forceTitleTop()
        view.setRequire(isRequired())
        view.setReadonly(isReadonly())
        view.setGroupTitleLeft(isColumn)
        view.setGroupEditable(SafeParser.safeToInt(runtimeAllowEditGroup, 0) == 1)
        view.setFreeMode(isFreePhotoMode)
        view.onDeleteGroup = { groupIndex -> confirmDeleteGroup(view, groupIndex) }
        view.onAddGroup = { addGroup(view) }

        renderGroupItems(
            groupView = view,
            context = context,
        )
        refreshAddButton(view)

        return view
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        slotsApplied = false
        val view = formViewBehavior as FormGroupPhotoView
        view.setTitle(getTitle())
        view.setRequire(isRequired())
        view.setReadonly(isReadonly())
        view.setViewObservable(this)
        view.setFreeMode(isFreePhotoMode)
        view.setGroupEditable(SafeParser.safeToInt(runtimeAllowEditGroup, 0) == 1)
        refreshAddButton(view)
        view.onDeleteGroup = { groupIndex -> confirmDeleteGroup(view, groupIndex) }
        view.onAddGroup = { addGroup(view) }

        val renderMode = resolveRenderMode(view)
        when (renderMode) {
            RENDER_REBUILD -> rebuildAllGroups(view)
            RENDER_REATTACH -> reattachGroups(view)
        }

        cachedValidate?.let { (isLegal, msg) ->
            view.refreshViewAfterValidate(isLegal, msg)
        }

        view.renderedOwnerKey = id
        structureDirty = false
    }

    override fun setReadonly(readonly: Boolean) {
        super.setReadonly(readonly)
        groupItemViewModels.forEach { groupVMs ->
            groupVMs.forEach { it.setReadonly(readonly) }
        }
    }

    private fun updateView(reset: Boolean = false) {
        val view = behavior?.view as? FormGroupPhotoView ?: return
        val photoJson = getModel().photoJson ?: return
        view.setGroupEditable(SafeParser.safeToInt(runtimeAllowEditGroup, 0) == 1)

        if (reset) {
            while (groupItemViewModels.isNotEmpty()) {
                removeGroup(groupItemViewModels.size - 1)
            }
            buildGroupItemViewModels()
            groupItemViewModels.forEach { groupVMs ->
                groupVMs.forEach { it.setProperty("scenes", runtimeScene) }
            }
            view.setFreeMode(isFreePhotoMode)
            renderGroupItems(groupView = view, context = view.context)
            refreshAddButton(view)
            onViewHeightChange()
            return
        }

        val targetCount = maxOf(SafeParser.safeToInt(runtimeInitGroups, 1), 1)

        // 多删
        while (groupItemViewModels.size > maxOf(SafeParser.safeToInt(runtimeMaxGroups, targetCount), targetCount)) {
            removeGroup(groupItemViewModels.size - 1)
        }

        // 少建
        while (groupItemViewModels.size < targetCount) {
            val newGroup = buildGroupViewModel(runtimeSlots, photoJson)
            groupItemViewModels.add(newGroup)
            val newGroupIndex = groupItemViewModels.size - 1
            newGroup.forEach { itemVM ->
                attachItemView(view, view.context, newGroupIndex, itemVM)
            }
        }
        refreshAddButton(view)
        onViewHeightChange()
    }

    private fun applyPhotoNumberProps() {
        if (!isFreePhotoMode) return
        groupItemViewModels.forEach { groupVMs ->
            groupVMs.forEach { itemVM ->
                itemVM.setProperty("maxnumber", runtimeMaxNumber)
                itemVM.getModel().suggestNumber = runtimeSuggestNumber
            }
        }
    }

    private fun applySlots(value: String?) {
        val newSlots = parseSlotsJson(value) ?: return
        // 保留历史值，刷新时作为旧数据重建模型
        // 初始化阶段用 runtimeValue，之后用 fetchValue
        val oldValue = if (!slotsApplied && runtimeValue.isNotEmpty()) runtimeValue
                       else fetchValue(null) ?: ""
        slotsApplied = true
        runtimeSlots.clear()
        runtimeSlots.addAll(newSlots)
        rebuildGroupItems(oldValue)
    }

    private fun parseSlotsJson(value: String?): List<FormGroupPhotoBean.SlotItem>? {
        if (value.isNullOrBlank()) return emptyList()
        val arr = runCatching { Gson().fromJson(value, JsonArray::class.java) }.getOrNull() ?: return null
        val result = mutableListOf<FormGroupPhotoBean.SlotItem>()
        for (i in 0 until arr.size()) {
            val obj = arr[i]?.takeIf { it.isJsonObject }?.asJsonObject ?: continue
            result.add(
                FormGroupPhotoBean.SlotItem(
                    code = JsonUtil.getJsonStr(obj, "code", ""),
                    title = JsonUtil.getJsonStr(obj, "title", ""),
                    required = JsonUtil.getJsonStr(obj, "required", "")
                )
            )
        }
        return result
    }

    private fun rebuildGroupItems(oldValue: String) {
        val view = behavior?.view as? FormGroupPhotoView
        while (groupItemViewModels.isNotEmpty()) {
            removeGroup(groupItemViewModels.size - 1)
        }
        buildGroupItemViewModels()
        view?.setFreeMode(isFreePhotoMode)
        view?.let {
            renderGroupItems(groupView = it, context = it.context)
            it.setGroupEditable(SafeParser.safeToInt(runtimeAllowEditGroup, 0) == 1)
            refreshAddButton(it)
            onViewHeightChange()
        }
        // 用旧值重建模型匹配新 slots
        runtimeValue = oldValue
        applyGroupValue(oldValue)
    }

    override fun fetchUploadFileInfo(): List<UploadFileInfo> {
        val list = mutableListOf<UploadFileInfo>()
        groupItemViewModels.forEach { groupVMs ->
            groupVMs.forEach { itemVM ->
                list.addAll(itemVM.fetchUploadFileInfo())
            }
        }
        return list
    }

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val bean = getModel()
        val allMsgs = groupItemViewModels.flatMap { groupVMs ->
            groupVMs.map { itemVM ->
                val result = itemVM.constraintCheck(context)
                result.getMessage().let { msg ->
                    if (!msg.isNullOrEmpty()) msg else null
                }
            }
        }.filterNotNull()
        val mainMsg = checkMainConstraint(bean)
        val groupMsg = allMsgs.distinct().joinToString("")
        val message = listOfNotNull(mainMsg, groupMsg)
            .joinToString("")
            .trimEnd(*charArrayOf())
        return if (message.isEmpty()) {
            ValidateResult.right()
        } else {
            ValidateResult(
                mainMsg == null && android.text.TextUtils.isEmpty(groupMsg),
                message
            )
        }
    }

    private fun checkMainConstraint(bean: FormGroupPhotoBean?): String? {
        // 空输入判断
        val freePhotoOptional = isFreePhotoMode &&
            JsonUtil.getJsonStr(bean?.photoJson, "required", "0") == "1"
        if ((isRequired() || freePhotoOptional) && !hasAnyPhotoGroup()) {
            return ""
        }

        // 非空数值判断
        if (isFreePhotoMode) {
            if (!isRequired() && !freePhotoOptional && !hasAnyPhotoGroup()) return null
            val min = SafeParser.safeToInt(runtimeMinNumber, 0)
            if (min <= 0) return null
            val singleGroup = groupItemViewModels.size == 1
            val errors = mutableListOf<String>()
            groupItemViewModels.forEachIndexed { groupIndex, groupVMs ->
                val count = groupVMs.sumOf { itemVM ->
                    parseJsonArray(itemVM.fetchValue(null))?.size() ?: 0
                }
                if (count < min) {
                    val prefix = if (singleGroup) "" else "${groupIndex + 1}"
                    errors.add("$prefix${min}")
                }
            }
            return if (errors.isNotEmpty()) errors.joinToString("") else null
        }

        // 普通模式
        val singleGroup = groupItemViewModels.size == 1
        val missingSlots = mutableListOf<String>()
        groupItemViewModels.forEachIndexed { groupIndex, groupVMs ->
            groupVMs.forEachIndexed { slotIndex, itemVM ->
                val slot = runtimeSlots.getOrNull(slotIndex)
                if (slot?.required != "1") return@forEachIndexed
                if (!itemVM.hasPhotos()) {
                    val name = if (singleGroup) slot.title
                    else "${groupIndex + 1}${slot.title}"
                    missingSlots.add(name)
                }
            }
        }
        if (!isRequired() && !hasAnyPhotoGroup()) return null
        val missingMsg = missingSlots.takeIf { it.isNotEmpty() }?.let {
            it.joinToString("") + ""
        }
        return missingMsg
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        val message = msg ?: ""
        cachedValidate = Pair(isLegal, message)
        (behavior as? FormGroupPhotoView)?.refreshViewAfterValidate(isLegal, message)
    }

    // ═══════════════════════════════════════════════════════
    // SimpleValueProtocol 覆写
    // ═══════════════════════════════════════════════════════

    override fun fetchValue(getter: GetterPropertyMixture?): String? {
        when (getter?.component ?: "") {
            "suggestnumber" -> return runtimeSuggestNumber
            "maxgroups" -> return runtimeMaxGroups
            "slots" -> return if (runtimeSlots.isEmpty()) "" else Gson().toJson(runtimeSlots)
            "maxnumber" -> return runtimeMaxNumber
            "alloweditgroup" -> return runtimeAllowEditGroup
            "initgroups" -> return runtimeInitGroups
            "minnumber" -> return runtimeMinNumber
        }

        if (!hasAnyPhotoGroup()) return ""

        val groups = JsonArray()
        groupItemViewModels.forEachIndexed { groupIndex, groupVMs ->
            val slotsArr = JsonArray()

            if (isFreePhotoMode) {
                // 自由模式：组内照片逐张输出，code 统一为 ""
                groupVMs.forEach { itemVM ->
                    val photos = parseJsonArray(itemVM.fetchValue(null))
                    if (photos == null || photos.size() == 0) {
                        val obj = JsonObject().apply {
                            addProperty("code", "")
                            addProperty("photo", "")
                        }
                        slotsArr.add(obj)
                        return@forEach
                    }
                    for (i in 0 until photos.size()) {
                        val obj = JsonObject().apply {
                            addProperty("code", "")
                            add("photo", freePhotoElement(photos[i]))
                        }
                        slotsArr.add(obj)
                    }
                }
            } else {
                // 普通模式：按 slot 一一对应
                groupVMs.forEachIndexed { slotIndex, itemVM ->
                    val obj = JsonObject().apply {
                        addProperty("code", runtimeSlots.getOrNull(slotIndex)?.code ?: "")
                        add("photo", slotPhotoElement(itemVM, runtimeSlots.getOrNull(slotIndex)?.title))
                    }
                    slotsArr.add(obj)
                }
            }

            // 自由模式跳过空组
            if (isFreePhotoMode) {
                if (slotsArr.size() > 0) groups.add(slotsArr)
            } else {
                groups.add(slotsArr)
            }
        }
        return if (groups.size() == 0) "" else Gson().toJson(groups)
    }

    /**获取最近一次下发的原始 JSON 数组字符串 */
    fun fetchDeliveredValue(): String {
        return runtimeValue
    }

    override fun updateValue(value: Any?, setter: SetterPropertyMixture?) {
        updateView(setter?.component, value?.toString())
    }

    private fun updateView(component: String?, value: String?) {
        val component_ = component ?: ""
        when (component_) {
            "suggestnumber" -> {
                runtimeSuggestNumber = SafeParser.safeToInt(value, 0).toString()
                applyPhotoNumberProps()
            }
            "maxgroups" -> {
                structureDirty = true
                runtimeMaxGroups = value ?: "1"
                updateView(false)
            }
            "slots" -> {
                structureDirty = true
                applySlots(value)
            }
            "maxnumber" -> {
                val num = SafeParser.safeToInt(value, 0)
                if (num == 0) return else {
                    runtimeMaxNumber = num.toString()
                    applyPhotoNumberProps()
                }
            }
            "alloweditgroup" -> {
                structureDirty = true
                runtimeAllowEditGroup = value ?: "0"
                updateView(false)
            }
            "initgroups" -> {
                structureDirty = true
                runtimeInitGroups = value ?: "1"
                updateView(false)
            }
            "minnumber" -> {
                runtimeMinNumber = SafeParser.safeToInt(value, 0).toString()
                applyPhotoNumberProps()
            }
            else -> {
                // 其他 component 视为组值
                runtimeValue = value ?: ""
                applyGroupValue(value)
            }
        }
    }

    private fun applyGroupValue(value: String?) {
        if (value.isNullOrEmpty()) {
            groupItemViewModels.forEach { groupVMs ->
                groupVMs.forEach { it.updateValue("", null) }
            }
            return
        }
        
        val groupArr = parseJsonArray(value) ?: return
        // 按需补建缺失的组（不超过 maxGroups）
        val maxGroups = maxOf(SafeParser.safeToInt(runtimeMaxGroups, 1), 1)
        val needGroups = minOf(groupArr.size(), maxGroups)
        while (groupItemViewModels.size < needGroups) {
            val photoJson = getModel().photoJson ?: break
            val newGroup = buildGroupViewModel(runtimeSlots, photoJson)
            groupItemViewModels.add(newGroup)
            val newGroupIndex = groupItemViewModels.size - 1
            // 运行时补建：如果 view 已存在则同步追加
            (behavior?.view as? FormGroupPhotoView)?.let { groupView ->
                for (i in 0 until newGroup.size) {
                    attachItemView(groupView, groupView.context, newGroupIndex, newGroup[i])
                }
            }
        }
        (behavior?.view as? FormGroupPhotoView)?.let { refreshAddButton(it) }

        // 按组把值分发给各 slot 的 updateValue
        val codes = runtimeSlots.map { slot -> slot.code }
        for (g in 0 until groupArr.size()) {
            val groupVMs = groupItemViewModels.getOrNull(g) ?: break
            val slotsArr = groupArr[g]?.asJsonArray ?: continue

            if (isFreePhotoMode) {
                // 自由模式：收集组内所有 photo 元素
                val photos = JsonArray()
                for (s in 0 until slotsArr.size()) {
                    val obj = slotsArr[s]?.asJsonObject ?: continue
                    val photoEl = obj.get("photo")?.takeIf { it.isJsonObject } ?: continue
                    photos.add(photoEl)
                }
                // 自由模式：全部 photo 交给组内第一个 slot VM
                val firstVM = groupVMs.firstOrNull()
                if (firstVM != null) {
                    firstVM.updateValue(if (photos.size() > 0) photos.toString() else "", null)
                }
            } else {
                for (s in 0 until slotsArr.size()) {
                    val obj = slotsArr[s]?.asJsonObject ?: continue
                    val idx = codes.indexOf(JsonUtil.getJsonStr(obj, "code", ""))
                    if (idx < 0 || idx >= groupVMs.size) continue
                    val photoEl = obj.get("photo")
                    val photoValue = when {
                        photoEl == null || photoEl.isJsonNull -> ""
                        photoEl.isJsonObject -> "[$photoEl]"
                        else -> ""
                    }
                    groupVMs[idx].updateValue(photoValue, null)
                }
            }
        }
    }

    // ═══════════════════════════════════════════════════════
    // 运行时属性 setter
    // ═══════════════════════════════════════════════════════

    override fun setProperty(property: String, value: String?) {
        super.setProperty(property, value)
        when (property.lowercase(Locale.getDefault())) {
            "scenes" -> {
                runtimeScene = value ?: ""
                groupItemViewModels.forEach { groupVMs ->
                    groupVMs.forEach { itemVM -> itemVM.setProperty("scenes", value) }
                }
            }
            "title" -> {
                setOriginTitle(value ?: "")
                (behavior as? FormGroupPhotoView)?.setTitle(title)
            }
            // Group 级别
            "maxgroups" -> {
                structureDirty = true
                runtimeMaxGroups = value ?: "1"
                updateView(false)
            }
            "slots" -> {
                structureDirty = true
                applySlots(value)
            }
            "alloweditgroup" -> {
                structureDirty = true
                runtimeAllowEditGroup = value ?: "0"
                updateView(false)
            }
            "initgroups" -> {
                structureDirty = true
                runtimeInitGroups = value ?: "1"
                updateView(false)
            }
            // 单个 slot 属性
            "maxnumber" -> {
                val num = SafeParser.safeToInt(value, 0)
                if (num == 0) return else {
                    runtimeMaxNumber = num.toString()
                    applyPhotoNumberProps()
                }
            }
            "minnumber" -> {
                runtimeMinNumber = SafeParser.safeToInt(value, 0).toString()
                applyPhotoNumberProps()
            }
            "suggestnumber" -> {
                runtimeSuggestNumber = SafeParser.safeToInt(value, 0).toString()
                applyPhotoNumberProps()
            }
        }
    }

    // ═══════════════════════════════════════════════════════
    // 运行时属性 getter
    // ═══════════════════════════════════════════════════════

    override fun getProperty(propertyName: String): String? {
        return when (propertyName.lowercase(Locale.getDefault())) {
            "maxgroups" -> runtimeMaxGroups
            "alloweditgroup" -> runtimeAllowEditGroup
            "initgroups" -> runtimeInitGroups
            "slots" -> if (runtimeSlots.isEmpty()) "" else Gson().toJson(runtimeSlots)
            "maxnumber" -> runtimeMaxNumber
            "minnumber" -> runtimeMinNumber
            "suggestnumber" -> runtimeSuggestNumber
            else -> super.getProperty(propertyName)
        }
    }

    private var structureDirty = true
    private val reuseItemViews = true

    private fun buildGroupItemViewModels() {
        groupItemViewModels.clear()
        nextGroupIndex = 0
        val groupCount = SafeParser.safeToInt(runtimeInitGroups, 1)
        val photoJson = getModel().photoJson ?: return
        for (i in 0 until groupCount) {
            groupItemViewModels.add(buildGroupViewModel(runtimeSlots, photoJson))
        }
    }

    private fun buildGroupViewModel(
        slots: List<FormGroupPhotoBean.SlotItem>,
        photoJson: JsonObject
    ): MutableList<FormPhotoGroupItemViewModel> {
        val gi = nextGroupIndex++
        val itemVMs = mutableListOf<FormPhotoGroupItemViewModel>()
        if (slots.isEmpty()) {
            // 自由模式：始终 1 个 slot，不分 slot
            val code = JsonUtil.getJsonStr(photoJson, "code", "free")
            itemVMs.add(
                createGroupItemVM(
                    photoJson = photoJson,
                    code = "${code}${gi}",
                    title = "",
                    required = "",
                    maxNumber = runtimeMaxNumber,
                    minNumber = "0",
                    suggestNumber = runtimeSuggestNumber
                )
            )
        } else {
            slots.forEach { slot ->
                itemVMs.add(
                    createGroupItemVM(
                        photoJson = photoJson,
                        code = "${slot.code ?: ""}${gi}",
                        title = slot.title,
                        required = slot.required,
                        maxNumber = "1",
                    )
                )
            }
        }
        return itemVMs
    }

    private fun createGroupItemVM(
        photoJson: JsonObject,
        code: String,
        title: String?,
        required: String?,
        maxNumber: String,
        minNumber: String = "0",
        suggestNumber: String = ""
    ): FormPhotoGroupItemViewModel {
        val slotJson = photoJson.deepCopy()
        slotJson.remove("eventlist")
        slotJson.addProperty("type", "photo")
        slotJson.addProperty("code", code)
        slotJson.addProperty("title", title ?: "")
        slotJson.addProperty("required", required ?: "")
        slotJson.addProperty("readonly", isReadonly())
        slotJson.addProperty("mode", "free_basic")
        slotJson.addProperty("maxnumber", maxNumber)
        slotJson.addProperty("minnumber", minNumber)
        slotJson.addProperty("suggestnumber", suggestNumber)
        slotJson.addProperty("fixedthumbnail", "1")

        val itemVM = FormPhotoGroupItemViewModel()
        itemVM.setModel(FormPhotoBean(slotJson))
        itemVM.setFormViewModelCallback(formViewModelCallback)
        itemVM.onSlotValueChange = {
            valueDidChange()
            checkAndFireAssociation()
        }

        itemVM.onSlotDetectionComplete = {
            // 没有检测中的 slot 时触发检测完成事件
            if (!hasAnyDetectingPhoto()) {
                execEvent2(getEvent("ondetectioncomplete"))
                valueDidChange(false)
            }
            if (hasBlockingAssociation()) {
                checkAndFireAssociation()
            }
        }

        itemVM.onAssociationRequest = {
            checkAndFireAssociation()
        }
        addChildView(itemVM)
        return itemVM
    }

    /**检查全局是否有正在检测的 slot */
    private fun hasAnyDetectingPhoto(): Boolean {
        return groupItemViewModels.any { it.any { slotVM -> slotVM.hasDetectingPhotos() } }
    }

    /**是否有需要阻挡关联的照片 */
    private fun hasBlockingAssociation(): Boolean {
        return groupItemViewModels.any { it.any { slotVM -> slotVM.shouldBlockAssociation() } }
    }

    private fun checkAndFireAssociation() {
        val current = buildAssociationValue()
        if (current == lastAssociatedValue) return
        lastAssociatedValue = current
        photoAssociatedGroup(current)
    }

    /**已就绪各组的值，供关联回调 */
    private fun buildAssociationValue(): String {
        val result = JsonArray()
        groupItemViewModels.forEach { groupVMs ->
            if (!groupAssociationReady(groupVMs)) return@forEach
            val slotsArr = JsonArray()
            if (isFreePhotoMode) {
                groupVMs.forEach { itemVM ->
                    val photos = parseJsonArray(itemVM.fetchValue(null)) ?: return@forEach
                    for (i in 0 until photos.size()) {
                        val obj = JsonObject().apply {
                            addProperty("code", "")
                            add("photo", freePhotoElement(photos[i]))
                        }
                        slotsArr.add(obj)
                    }
                }
            } else {
                groupVMs.forEachIndexed { slotIndex, itemVM ->
                    val obj = JsonObject().apply {
                        addProperty("code", runtimeSlots.getOrNull(slotIndex)?.code ?: "")
                        add("photo", slotPhotoElement(itemVM, runtimeSlots.getOrNull(slotIndex)?.title))
                    }
                    slotsArr.add(obj)
                }
            }
            if (slotsArr.size() > 0) {
                result.add(slotsArr)
            }
        }
        return if (result.size() == 0) "" else Gson().toJson(result)
    }

    /**一组照片是否已完成且不需要关联阻挡 */
    private fun groupAssociationReady(groupVMs: List<FormPhotoGroupItemViewModel>): Boolean {
        if (isFreePhotoMode) {
            groupVMs.firstOrNull { it.hasPhotos() } ?: return false
            if (groupVMs.none { it.shouldBlockAssociation() }) return true
            return !hasAnyDetectingPhoto(groupVMs)
        }
        val requiredIndices = runtimeSlots.indices.filter { runtimeSlots[it].required == "1" }
        if (requiredIndices.isEmpty()) return false
        return requiredIndices.all { slotIdx ->
            val vm = groupVMs.getOrNull(slotIdx) ?: return@all false
            vm.hasPhotos() && (!vm.shouldBlockAssociation() || !vm.hasDetectingPhotos())
        }
    }

    private fun hasAnyDetectingPhoto(groupVMs: List<FormPhotoGroupItemViewModel>): Boolean {
        return groupVMs.any { it.hasDetectingPhotos() }
    }

    /**将智能场景照片依次分配到第一组的照片空位 */
    fun distributeSmartScenePhotos(photoSceneList: List<FormPhotoViewModel.PhotoSceneInfo>) {
        if (photoSceneList.isEmpty()) return
        val firstGroup = groupItemViewModels.firstOrNull() ?: return
        if (!isFreePhotoMode) {
            var slotIdx = 0
            for (info in photoSceneList) {
                while (slotIdx < firstGroup.size && firstGroup[slotIdx].getCount() > 0) slotIdx++
                if (slotIdx >= firstGroup.size) break
                firstGroup[slotIdx].addScenePhotos(mutableListOf(info), false, false)
                slotIdx++
            }
        } else {
            val slot = firstGroup.firstOrNull() ?: return
            val max = SafeParser.safeToInt(runtimeMaxNumber, 0)
            val remaining = if (max > 0) max - slot.getCount() else Int.MAX_VALUE
            if (remaining > 0) {
                slot.addScenePhotos(photoSceneList.take(remaining).toMutableList(), false, false)
            }
        }
        valueDidChange()
        checkAndFireAssociation()
    }

    // ═══════════════════════════════════════════════════════
    // 关联匹配
    // ═══════════════════════════════════════════════════════

    private fun photoAssociatedGroup(value: String) {
        val vmSet = formViewModelCallback?.getPageDataVMSet() ?: return
        (vmSet as? PageDataVMSet)?.readVM { vmList ->
            for (vm in vmList) {
                // 尝试普通控件关联
                if (vm is AssociatedProtocol && (vm as AssociatedProtocol).associatedMatch(this, code)) {
                    (vm as AssociatedProtocol).associatedValueChanged(this, value)
                    break
                }
                // 尝试 Array 控件内的关联
                if (vm is ArrayControlFCProtocol) {
                    try {
                        val baseProtocol = vm as ArrayControlBaseProtocol
                        if (baseProtocol.getTotalRowVMs().isEmpty()) continue
                        if (baseProtocol.getTotalRowVMs().size <=
                            (vm as ArrayControlFCProtocol).getFocusRowIndexPath()["row"] as Int) continue
                        baseProtocol.getTotalRowVMs()
                            .get((vm as ArrayControlFCProtocol).getFocusRowIndexPath()["row"] as Int)
                            ?.subVMs?.forEach { subVM ->
                                if (subVM is AssociatedProtocol &&
                                    (subVM as AssociatedProtocol).associatedMatch(this, code)
                                ) {
                                    (subVM as AssociatedProtocol).associatedValueChanged(this, value)
                                    return@readVM
                                }
                            }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
    }

    private fun renderGroupItems(
        groupView: FormGroupPhotoView,
        context: Context
    ) {
        for (g in groupItemViewModels.indices) {
            val groupVMs = groupItemViewModels[g]
            for (s in groupVMs.indices) {
                attachItemView(groupView, context, g, groupVMs[s])
            }
        }
    }

    private fun attachItemView(
        groupView: FormGroupPhotoView,
        context: Context,
        groupIndex: Int,
        itemVM: FormPhotoGroupItemViewModel
    ) {
        val slotPrevView = itemVM.behavior
        val slotView = obtainItemView(context, itemVM) ?: return
        groupView.addGroupItem(groupIndex, slotView)
        if (slotView === slotPrevView && itemVM.hasPhotos()) {
            itemVM.repaintPhotosToView()
        }
    }

    private fun obtainItemView(
        context: Context,
        itemVM: FormPhotoGroupItemViewModel
    ): FormPhotoGroupItemView? {
        val existingView = if (reuseItemViews) {
            (itemVM.behavior as? FormPhotoGroupItemView)
                ?.takeIf { it.context === context }
        } else {
            null
        }
        if (existingView != null) return existingView

        val newView = itemVM.initView(context) as? FormPhotoGroupItemView ?: return null
        itemVM.viewDidLoad(newView)
        itemVM.setBehavior(newView)
        return newView
    }

    private fun resolveRenderMode(groupPhotoView: FormGroupPhotoView): Int {
        if (structureDirty) return RENDER_REBUILD
        val hasDetachedItemView = groupItemViewModels.any { groupVMs ->
            groupVMs.any { it.behavior == null }
        }
        if (hasDetachedItemView) return RENDER_REBUILD
        val ownerChanged = groupPhotoView.renderedOwnerKey != id ||
                groupPhotoView.groupCount() != groupItemViewModels.size
        if (ownerChanged) return RENDER_REATTACH
        return RENDER_SKIP
    }

    private fun rebuildAllGroups(groupPhotoView: FormGroupPhotoView) {
        groupPhotoView.clearAllGroups()
        // 先取旧值，整体重建后再回填
        val oldValue = fetchValue(null) ?: ""
        updateView(true)
        if (oldValue.isNotEmpty()) {
            applyGroupValue(oldValue)
        } else if (runtimeValue.isNotEmpty()) {
            applyGroupValue(runtimeValue)
        }
    }

    private fun reattachGroups(groupPhotoView: FormGroupPhotoView) {
        groupPhotoView.clearAllGroups()
        val context = groupPhotoView.context
        for (g in groupItemViewModels.indices) {
            val groupVMs = groupItemViewModels[g]
            for (s in groupVMs.indices) {
                attachItemView(groupPhotoView, context, g, groupVMs[s])
            }
        }
        refreshAddButton(groupPhotoView)
        onViewHeightChange()
    }

    /**
     * 按组/槽位收集各照片子控件的连续数据，序列化为 JSON。
     */
    fun collectGroupConsecutiveData(): String {
        val groupItemVMsList = mutableListOf<Map<String, Any>>()

        groupItemViewModels.forEachIndexed { groupIndex, groupVMs ->
            groupVMs.forEachIndexed { slotIndex, itemVM ->
                if ((itemVM.getControlBean() as? FormPhotoBean)?.source == "1") return@forEachIndexed
                itemVM.ensureConsecutiveRegistered()

                val consecutiveMap = linkedMapOf<String, Any>(
                    "controlBean" to Gson().fromJson(Gson().toJson(itemVM.getModel()), FormPhotoBean::class.java).apply {
                        setViewBeanTitle(if (isFreePhotoMode) "${groupIndex + 1}" else itemVM.getTitle())
                        setMaxNumber(itemVM.maxNumber ?: itemVM.getModel().maxNumber)
                    }
                )
                (itemVM as? SimpleValueProtocol)?.let {
                    consecutiveMap["value"] = it.fetchValue(null) ?: ""
                }
                (itemVM as? Identifiable)?.let {
                    consecutiveMap["identifier"] = it.id
                }
                consecutiveMap["listIndex"] = 0
                consecutiveMap["groupIndex"] = groupIndex
                consecutiveMap["groupName"] = "${groupIndex + 1}"
                consecutiveMap["slotIndex"] = slotIndex
                consecutiveMap["groupVMId"] = this@FormPhotoGroupViewModel.id
                if (isFreePhotoMode) consecutiveMap["freeMode"] = true
                groupItemVMsList.add(consecutiveMap)
            }
        }

        return Gson().toJson(groupItemVMsList)
    }

    // ═══════════════════════════════════════════════════════
    // 自由模式辅助
    // ═══════════════════════════════════════════════════════

    private fun singlePhotoElement(
        itemVM: FormPhotoGroupItemViewModel
    ): com.google.gson.JsonElement {
        val photos = parseJsonArray(itemVM.fetchValue(null))
        if (photos != null && photos.size() > 0) return photos[0]
        return com.google.gson.JsonPrimitive("")
    }

    private fun slotPhotoElement(
        itemVM: FormPhotoGroupItemViewModel,
        slotTitle: String?
    ): com.google.gson.JsonElement {
        val photos = parseJsonArray(itemVM.fetchValue(null))
        if (photos != null && photos.size() > 0 && photos[0].isJsonObject) {
            val obj = photos[0].asJsonObject
            obj.addProperty("title", getTitle() + slotTitle)
            return obj
        }
        if (photos != null && photos.size() > 0) return photos[0]
        return com.google.gson.JsonPrimitive("")
    }

    private fun freePhotoElement(photo: com.google.gson.JsonElement): com.google.gson.JsonElement {
        if (photo.isJsonNull) return com.google.gson.JsonPrimitive("")
        if (photo.isJsonPrimitive && (photo.asString.isEmpty())) return com.google.gson.JsonPrimitive("")
        if (photo.isJsonObject) {
            val obj = photo.asJsonObject
            obj.addProperty("title", getTitle())
            return obj
        }
        return photo
    }

    private fun parseJsonArray(json: String?): JsonArray? {
        if (json.isNullOrEmpty()) return null
        return runCatching {
            Gson().fromJson(json, JsonArray::class.java)
        }.getOrNull()
    }

    // ═══════════════════════════════════════════════════════
    // 运行时辅助
    // ═══════════════════════════════════════════════════════

    private fun groupHasValue(groupArr: JsonArray, slots: List<FormGroupPhotoBean.SlotItem>): Boolean {
        for (s in 0 until groupArr.size()) {
            val photo = groupArr[s].asJsonObject.get("photo")
            if (photo != null && !photo.isJsonNull) {
                if (photo.isJsonPrimitive && photo.asString.isEmpty()) continue
                return true
            }
        }
        return slots.any { it.required == "1" }
    }

    private fun hasAnyPhotoGroup(): Boolean {
        return groupItemViewModels.any { groupVMs ->
            groupVMs.any { it.hasPhotos() }
        }
    }

    private fun addGroup(view: FormGroupPhotoView): Boolean {
        if (view.renderedOwnerKey != id) return false
        val photoJson = getModel().photoJson ?: return false
        val maxGroups = SafeParser.safeToInt(runtimeMaxGroups, SafeParser.safeToInt(runtimeInitGroups, 1))
        if (groupItemViewModels.size >= maxGroups) return false

        val newGroup = buildGroupViewModel(runtimeSlots, photoJson)
        groupItemViewModels.add(newGroup)
        val groupIndex = groupItemViewModels.size - 1
        val context = view.context
        newGroup.forEach { itemVM ->
            attachItemView(view, context, groupIndex, itemVM)
        }
        refreshAddButton(view)
        onViewHeightChange()
        return true
    }

    private fun removeGroup(index: Int): Boolean {
        if (index !in groupItemViewModels.indices) return false
        val removedGroup = groupItemViewModels.removeAt(index)
        removedGroup.forEach { childNodes.remove(it) }

        val groupView = behavior?.view as? FormGroupPhotoView ?: return true
        groupView.removeGroup(index)
        refreshAddButton(groupView)
        onViewHeightChange()
        return true
    }

    private fun confirmDeleteGroup(view: FormGroupPhotoView, groupIndex: Int) {
        if (view.renderedOwnerKey != id) return
        if (groupIndex !in groupItemViewModels.indices) return

        val hasValue = groupItemViewModels.getOrNull(groupIndex)
            ?.any { it.hasPhotos() } == true

        AlertDialog.Builder(view.context)
            .setTitle("")
            .setMessage("")
            .setPositiveButton("") { _, _ ->
                if (!removeGroup(groupIndex)) return@setPositiveButton
                if (hasValue) {
                    valueDidChange()
                    checkAndFireAssociation()
                } else {
                    setCheckResult(true, "")
                }
            }
            .setNegativeButton("") { dialog, _ ->
                dialog.dismiss()
            }
            .show()
    }

    private fun refreshAddButton(groupView: FormGroupPhotoView) {
        val maxGroups = SafeParser.safeToInt(runtimeMaxGroups, SafeParser.safeToInt(runtimeInitGroups, 1))
        groupView.setAddAllowed(groupItemViewModels.size < maxGroups)
    }

    private companion object {
        const val RENDER_SKIP = 0
        const val RENDER_REATTACH = 1
        const val RENDER_REBUILD = 2
    }
}
