/*
 * Backs a single- or multi-select drop-down form control. It keeps the full option list
 * (pickOptions), the current selection (selectOptions) and a pending raw value (tempOptionValue
 * with its component name) for values that cannot yet be matched to options. setModel loads
 * options and any initial value, and viewDidLoad binds the FormPickListView, pushes options and
 * selection to it, and takes user picks through a callback. updateValue and updateOption2 feed new
 * values and options in from the engine, and fetchValue serialises the selection back. Incoming
 * values may be plain keys or texts, JSON string arrays, or JSON objects with key and text, and
 * they are matched against options by key or text. multiSelectAble "1" means multi-select.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.quarora.form.model.FormPickListBean
import com.ixrenix.quarora.picklist.model.PickListOptionValue
import com.ixrenix.quarora.picklist.view.FormPickListView

import org.json.JSONArray
import org.json.JSONException

/**
 * @Description: 单选/多选下拉控件
 */
class FormPickListViewModel : FormControlViewModel(),
    SimpleValueProtocol, ConstraintCheckProtocol, PickerProtocol, FilterContentCtrl {

    // 控件数据，选中项
    private var pickOptions: List<PickListOptionValue>? = null
    /**
     * Current selection. Null means nothing was resolved, and fetchValue then falls back to
     * tempOptionValue.
     */
    private var selectOptions: List<PickListOptionValue>? = null
    // 临时存储对应选中项value/text字符串
    private var tempOptionValue: String? = null
    /**
     * Component that the pending tempOptionValue was written with. It is reset to "value" whenever
     * the pending value is cleared, and updateOptions reuses it to resolve that value again once
     * the options change.
     */
    private var tempOptionComponent = "value"

    /**
     * Casts model on every read, so it throws if model is not a FormPickListBean. Every method
     * that reads it needs setModel to have run first.
     */
    private val pickListBean: FormPickListBean
        get() = model as FormPickListBean

    override var filterItemType: FilterItemType = FilterItemType.WHOLE_LINE

    /**
     * Widens clone to public; the copy itself comes from the superclass implementation.
     */
    public override fun clone(): Any {
        return super.clone()
    }

    /**
     * The superclass stores the model first, and the bean cast after that throws for any other
     * bean type.
     */
    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        val bean = model as FormPickListBean
        this.pickOptions = bean.optionsValue
        // 初始化选中数据
        this.selectOptions = getDefaultPickListOptions()
        val value = bean.value
        if (!value.isNullOrBlank()) {
            // A non-blank initial value overrides those defaults. It is passed as component
            // "value", and JSON text is still recognised downstream by
            // getSelectOptionsWithComponent.
            updateViewData("value", pickListBean.value)
        }
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        // hiddenClearBtn "1" hides the clear button; any other value keeps it.
        return FormPickListView.PickListBuilder()
            .setContext(context)
            .setTitle(title)
            .setRequired(isRequired)
            .setReadOnly(isReadonly)
            .setMultiSelectAble(pickListBean.multiSelectAble)
            .setFilterTitle(pickListBean.filterTitle)
            .setUiMode(mode)
            .setPlaceholder(placeholder)
            .setModel(model)
            .setHiddenClean("1" == pickListBean.hiddenClearBtn)
            .create()
    }

    override fun getFormViewType(): FormViewType = FormViewType.Picker

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        // Reconfigures the view handed in rather than building a new one. The cast throws unless
        // that behavior is a FormPickListView.
        val view = FormPickListView.PickListBuilder().setTitle(title).setRequired(isRequired).setReadOnly(isReadonly)
            .setMultiSelectAble(pickListBean.multiSelectAble).setFilterTitle(pickListBean.filterTitle).setUiMode(mode).setViewStyle(viewStyle)
            .setPlaceholder(placeholder).viewReuse(formViewBehavior as FormPickListView)
        view.viewObservable = this
        // Options are pushed before the refresh so the selection can be shown among them. A null
        // pickOptions skips this step.
        pickOptions?.run {
            view.setPickListOptionValue(this)
        }
        behavior?.refresh(FormViewData(selectOptions))
        view.setCallBack(object : FormPickListView.PickListSelectCallBack {
            // A user pick replaces the selection wholesale, bracketed by valueWillChange and
            // valueDidChange. Clearing the pending raw value stops fetchValue and updateOptions
            // from falling back to an older value.
            override fun onPickListSelectDidChange(selectOptions: List<PickListOptionValue>) {
                valueWillChange()
                this@FormPickListViewModel.selectOptions = selectOptions
                tempOptionValue = null
                tempOptionComponent = "value"
                valueDidChange()
            }
        })
    }

    override fun viewWillDisplay() {
        // execOnLoad2 runs only while isViewDisplay is false.
        if (isViewDisplay) return
        execOnLoad2()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Writes default to the "value" component (key matching), while reads in fetchValue
        // default to "fullvalue". A non-null value is passed on as its toString text.
        val component = propertyMixture?.component ?: "value"
        updateViewData(component, value?.toString())
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        val component = propertyMixture?.component ?: "fullvalue"
        return packUpValue(component)
    }

    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        val fields = setterMixture?.properties
        // convertOption turns the incoming values into rows of maps. The setter properties say
        // which map entry holds the key, text, isselected and required fields.
        setViewData(fields, convertOption(setterMixture, values))
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun setReadonly(value: String?) {
        // Redraws the current selection so the new read-only state shows; this is skipped when
        // nothing is selected.
        super.setReadonly(value)
        selectOptions?.let {
            behavior?.refresh(FormViewData(it))
        }
    }

    override fun setProperty(key: String?, value: String?) {
        // The superclass handles every key first; only "titlecolor" and "title" are also pushed to
        // the view.
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            "title" -> setTitle(value)
        }
    }

    private fun setTitle(titleText: String?) {
        (behavior as? FormPickListView)?.setTitle(titleText ?: "")
    }

    private fun setTitlecolor(titlecolorStr: String?) {
        (behavior as? FormPickListView)?.setTitlecolor(titlecolorStr)
    }

    override fun getProperty(propertyName: String): String? {
        return when (propertyName) {
            "title" -> {
                // Reads the title from the view, so it is null until a FormPickListView is
                // attached.
                return (behavior as? FormPickListView)?.titleView?.title
            }

            else -> super.getProperty(propertyName)
        }
    }

    /**
     * 根据 值/组件名 更新视图数据
     */
    private fun updateViewData(component: String?, value: String?) {
        // The raw value is stored before matching because getSelectOptionsWithValue may fall back
        // to getDefaultPickListOptions, which matches this stored value against option keys and
        // texts.
        tempOptionValue = value
        tempOptionComponent = component ?: "value"
        selectOptions = getSelectOptionsWithValue(component, value)
        // 必填项默认选中
        if ("1" == pickListBean.multiSelectAble) {
            // In multi-select mode, required options are always kept and placed ahead of the
            // matched ones. With options loaded, this makes selectOptions a non-null list even
            // when nothing matched, possibly an empty one.
            pickOptions?.let { options ->
                val newDefaultList = mutableListOf<PickListOptionValue>()
                options.forEach {
                    if (it.required && selectOptions?.contains(it) != true) {
                        newDefaultList.add(it)
                    }
                }
                selectOptions?.let {
                    newDefaultList.addAll(it)
                }
                selectOptions = newDefaultList
            }
        }
        // Without a view, the selection is kept and the pending value stays, so it can be resolved
        // again later.
        behavior ?: return
        (behavior as FormPickListView).setPickListOptionValue(pickOptions)
        behavior?.refresh(FormViewData(selectOptions))
        // A resolved selection clears the pending value. If resolution gave null, for example
        // because no options are loaded yet, the raw value is kept so updateOptions can retry it
        // and fetchValue can still return it.
        if (selectOptions != null) {
            tempOptionValue = null
            tempOptionComponent = "value"
        }
    }

    /**
     * 设置控件数据
     */
    private fun setViewData(fields: List<SetterPropertyMixture>?, values: List<Map<String, Any?>?>) {
        // Field names start empty, so a field with no matching property is read from each row
        // under the empty-string name.
        var keyName = ""
        var valueName = ""
        var isselectedName = ""
        var requiredName = ""
        val newOptions = mutableListOf<PickListOptionValue>()
        fields?.forEach {
            // Example: properties id→code and text→name with the row {code: "01", name: "A"}
            // produce an option with key "01" and text "A"; isselected and required stay null.
            when (it.component) {
                "value", "id", "key" -> keyName = it.keyName
                "text" -> valueName = it.keyName
                "isselected" -> isselectedName = it.keyName
                "required" -> requiredName = it.keyName
            }
        } ?: return
        values.forEach {
            newOptions.add(
                PickListOptionValue(
                    it?.get(keyName)?.toString(),
                    it?.get(valueName)?.toString(),
                    pickListBean.multiSelectAble,
                    it?.get(isselectedName)?.toString(),
                    it?.get(requiredName)?.toString()
                )
            )
        }
        // The new options replace the old list outright, then updateOptions reconciles the
        // selection with them.
        pickOptions = newOptions
        updateOptions()
    }

    /**
     * 封装控件值
     */
    private fun packUpValue(component: String = "fullvalue"): String {
        // A blank component is treated as "fullvalue", which yields JSON objects with key and
        // text.
        val component = component.ifBlank {
            "fullvalue"
        }
        val value = if ("1" == pickListBean.multiSelectAble) {
            getMultiSelectOptions(component)
        } else {
            getSingleSelectOption(component)
        }
        return value
    }

    /**
     * 根据组件名和value值获取匹配option
     */
    private fun getSelectOptionsWithValue(component: String?, value: String?): List<PickListOptionValue>? {
        // Returns null rather than an empty list when there are no options or the value is blank,
        // so the caller keeps the raw value pending.
        if (pickOptions.isNullOrEmpty() || value.isNullOrBlank()) {
            return null
        }
        // Any other component, such as "fullvalue", is read as JSON objects carrying a key. A null
        // result falls back to the defaults; an empty list does not.
        val result = when (component) {
            "value", "key", "id", "text" -> {
                getSelectOptionsWithComponent(component, value)
            }
            else -> {
                getSelectOptionsWithJson(value)
            }
        } ?: getDefaultPickListOptions()
        // 单选下拉设置默认值需要只有一项
        if ("0" == pickListBean.multiSelectAble && result?.size ?: 0 > 1) {
            return listOf(result?.first() ?: return null)
        }
        return result
    }

    /**
     * 根据不同直接转化成控件数据
     */
    private fun getSelectOptionsWithComponent(component: String, value: String): List<PickListOptionValue>? {
        // Text that parses as a JSON object or array takes the JSON route, and empty markers such
        // as "null" or "''" give null. Plain text is matched exactly: "value", "key" and "id"
        // against option keys, and "text" against option texts.
        if (isStartWithSpecialStr(value)) {
            return getJsonSelectOptions(component, value)
        } else if (checkString(value)) {
            return null
        }
        val list = when (component) {
            "value", "key", "id" -> getSelectOptionsByKey(value)
            "text" -> getSelectOptionsByText(value)
            else -> getSelectOptionsByValue(value)
        }
        return list
    }

    /**
     * 处理数据为json
     */
    private fun parseJsonArray(jsonElement: JsonElement): MutableList<PickListOptionValue> {
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        var isNotNull = false
        // Each element must be a JSON object, otherwise asJsonObject throws and
        // getJsonSelectOptions catches it and returns an empty list. Options are matched by key,
        // and every option with that key is added.
        for (e in jsonElement.asJsonArray) {
            val json = e.asJsonObject
            val bean: PickListOptionValue = PickListOptionValue(json)
            pickOptions?.forEach {
                if (bean.key == it.key) {
                    selected.add(it)
                    isNotNull = true
                }
            }
            // isNotNull is shared by the whole array, so in read-only mode an unmatched entry is
            // kept as parsed only while no earlier entry has matched.
            if (isReadonly && !isNotNull) selected.add(bean)
        }
        return selected
    }

    /**
     * 处理数据为字符串数组
     */
    private fun parseStrArray(jsonElement: JsonElement, component: String): MutableList<PickListOptionValue> {
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        var isNotNull = false
        for (e in jsonElement.asJsonArray) {
            // Each element is read as a string and compared with option keys, or with option texts
            // for component "text".
            val key = e.asString
            pickOptions?.forEach {
                var isEquals = when (component) {
                    "key", "value", "id" -> key == it.key
                    "text" -> key == it.text
                    else -> false
                }
                if (isEquals) {
                    // This sets the flag on the shared option object, so later
                    // getDefaultPickListOptions calls treat that option as preselected.
                    it.isSelected = true
                    selected.add(it)
                    isNotNull = true
                }
            }
            // In read-only mode only text values are kept when unmatched, as an option with an
            // empty key so the text can still be shown.
            if (isReadonly && !isNotNull && "text" == component) {
                selected.add(PickListOptionValue("", key))
            }
        }
        return selected
    }

    /**
     * 处理数据为json对象
     */
    private fun parseJsonObject(jsonElement: JsonElement): MutableList<PickListOptionValue> {
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        // A single object is matched by its key. In read-only mode it is kept as parsed when no
        // option has that key.
        val json = jsonElement.asJsonObject
        val bean: PickListOptionValue = PickListOptionValue(json)
        var isNotNull = false
        pickOptions?.forEach {
            if (bean.key == it.key) {
                selected.add(it)
                isNotNull = true
            }
        }
        if (isReadonly && !isNotNull) selected.add(bean)
        return selected
    }

    /**
     * 处理数据为字符串
     */
    private fun parseStr(jsonElement: JsonElement, component: String): MutableList<PickListOptionValue> {
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        val key = jsonElement as String
        var isNotNull = false

        pickOptions?.forEach {
            var isEquals = when (component) {
                "key", "value", "id" -> key == it.key
                "text" -> key == it.text
                else -> false
            }
            if (isEquals) {
                it.isSelected = true
                selected.add(it)
                isNotNull = true
            }
        }
        if (isReadonly && !isNotNull && "text" == component) {
            selected.add(PickListOptionValue("", key))
        }
        return selected
    }

    /**
     * 根据json字符串获取选项数据
     */
    private fun getJsonSelectOptions(component: String, value: String): List<PickListOptionValue>? {
        // No options gives null. Once parsing starts, the result is a list, empty if nothing
        // matched or parsing failed, so getSelectOptionsWithValue does not fall back to the
        // defaults for it.
        pickOptions ?: return null
        if (checkString(value)) {
            return null
        }
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        try {
            val jsonElement = Gson().fromJson(value, JsonElement::class.java) ?: return null
            if (jsonElement.isJsonNull) {
                return null
            } else if (jsonElement.isJsonArray) {
                // The array route is chosen by a substring test on the raw text. '[{"key":"a"}]'
                // contains "key" and is read as objects, while '["a","b"]' is read as strings.
                if (isJsonStr(value)) {
                    selected.addAll(parseJsonArray(jsonElement))
                } else {
                    selected.addAll(parseStrArray(jsonElement, component))
                }
            } else if (jsonElement.isJsonObject) {
                selected.addAll(parseJsonObject(jsonElement))
            } else {
                selected.addAll(parseStr(jsonElement, component))
            }
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return selected
    }

    /**
     * 检测字符串
     */
    fun checkString(value: String?): Boolean {
        // Matches only these exact texts, and null is not counted here. Callers use it to treat
        // serialised empty values such as "[]" as no value.
        val checkLists = listOf("\"\"", "''", "[]", "[\"\"]", "null")
        value ?: return false
        if (checkLists.contains(value)) {
            return true
        }
        return false
    }

    /**
     * 通过key获取选项数据
     */
    private fun getSelectOptionsByKey(value: String): List<PickListOptionValue>? {
        // Every option sharing the key is added. An empty list rather than null comes back when
        // nothing matches, so no fallback to the defaults happens upstream.
        pickOptions ?: return null
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        pickOptions?.forEach {
            // 选中
            if (value == it.key) {
                selected.add(it)
            }
        }
        return selected
    }

    /**
     * 通过文本获取选项数据
     */
    private fun getSelectOptionsByText(value: String): List<PickListOptionValue>? {
        pickOptions ?: return null
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        pickOptions?.forEach {
            // 选中
            if (value == it.text) {
                selected.add(it)
            }
        }
        // In read-only mode, an unmatched text is still shown through an option with an empty key.
        if (isReadonly && selected.isEmpty()) {
            selected.add(PickListOptionValue("", value))
        }
        return selected
    }

    /**
     * 通过普通字符串获取选项数据
     */
    private fun getSelectOptionsByValue(value: String): List<PickListOptionValue>? {
        pickOptions ?: return null
        val newStr = StringBuffer("[").append(value + "]").toString()
        val selected: MutableList<PickListOptionValue> = mutableListOf()
        val list = Gson().fromJson(newStr, Array<PickListOptionValue>::class.java)
        if (list.isNullOrEmpty()) {
            return null
        }
        var isNotNull = false
        list.forEach { listValue ->
            pickOptions?.forEach {
                if (listValue.key == it.key) {
                    selected.add(it)
                    isNotNull = true
                }
            }
            if (isReadonly && !isNotNull) selected.add(PickListOptionValue(listValue.key, listValue.text))
        }
        return selected
    }

    /**
     * 根据json数据获取选择项
     */
    private fun getSelectOptionsWithJson(json: String): List<PickListOptionValue>? {
        if (pickOptions.isNullOrEmpty()) {
            return null
        }
        // Tries a JSON array of objects first. Example: with options keyed a and b, the json
        // '[{"key":"b","text":"B"},{"key":"z"}]' yields only option b, and z is dropped.
        val arrayResportList = json.parseJsonOptions()
        if (arrayResportList.isNotEmpty()) {
            val confirmedList = mutableListOf<PickListOptionValue>()
            arrayResportList.forEach { option ->
                confirmOptions(option.key)?.let {
                    confirmedList.add(it)
                }
            }
            // 只读且无匹配项时保留解析出的原始数据
            if (isReadonly && confirmedList.isEmpty()) {
                // When read-only and nothing matched, the parsed entries are returned as they are
                // so their texts can still show.
                return arrayResportList
            }
            return confirmedList
        }
        // When the array gave no objects, the text is tried as a single object. An unknown key
        // gives null, which sends the caller to the defaults.
        val option = json.parseObjectJsonOptions() ?: return null
        val confirmed = confirmOptions(option.key) ?: return null
        return listOf(confirmed)
    }

    /**
     * 根据key匹配控件选项
     */
    private fun confirmOptions(key: String?): PickListOptionValue? {
        // Returns the first option with exactly this key; a blank key never matches.
        if (key.isNullOrBlank()) return null
        pickOptions?.forEach {
            if (it.key == key) {
                return it
            }
        }
        return null
    }

    private fun String.parseJsonOptions(): MutableList<PickListOptionValue> {
        val list: MutableList<PickListOptionValue> = arrayListOf()
        try {
            // A parse failure or text that is not an array ends in an empty list, and elements
            // that are not objects are skipped.
            val array = Gson().fromJson(this, JsonArray::class.java)
            array.forEach { `object` ->
                if (`object` is JsonObject) {
                    val bean: PickListOptionValue = PickListOptionValue(`object`)
                    list.add(bean)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    private fun String.parseObjectJsonOptions(): PickListOptionValue? {
        try {
            val `object` = Gson().fromJson(this, JsonObject::class.java)
            // A null parse result fails the !! check and is handled like a parse error: it is
            // logged, then null is returned.
            return PickListOptionValue(`object`!!)
        } catch (e: Exception) {
            Log.e(this@FormPickListViewModel.javaClass.name, "解析失败：${this}")
        }
        return null
    }

    /**
     * True only for JSON objects and arrays. Primitives, JSON null and text Gson cannot parse give
     * false.
     */
    private fun isStartWithSpecialStr(value: String): Boolean {
        try {
            val jsonElement = Gson().fromJson(value, JsonElement::class.java)
            if (jsonElement == null || jsonElement.isJsonNull || jsonElement.isJsonPrimitive) {
                return false
            } else if (jsonElement.isJsonObject || jsonElement.isJsonArray) {
                return true
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * A plain substring test on the whole text, not on field names: any text containing "key" or
     * "text" counts.
     */
    private fun isJsonStr(json: String) = json.contains("key") || json.contains("text")

    private fun getDefaultPickListOptions(): List<PickListOptionValue>? {
        pickOptions ?: return null
        val isMulti: Boolean = "1" == pickListBean.multiSelectAble
        val list = mutableListOf<PickListOptionValue>()
        // Targets come from the pending raw value, so matching finds something only when
        // tempOptionValue is set.
        val targetList = parseTargetValues(tempOptionValue)
        val targetList1 = pickOptions?.associateBy { it.key } ?: mapOf()
        val targetList2 = pickOptions?.associateBy {
            it.text
        } ?: mapOf()
        // Keys and texts share one lookup map, and when a text equals another option's key, the
        // text entry wins because the right-hand map of + overrides. Example: options (a, Alpha)
        // and (b, Beta) with tempOptionValue '["a","Beta"]' match both options.
        val targetMap = targetList1 + targetList2
        val matchedList = mutableListOf<PickListOptionValue>()
        targetList.forEach {
            val newItem = targetMap[it]
            newItem?.apply {
                matchedList.add(this)
            }
        }
        val distinctList = matchedList.distinct()
        // Single-select takes the first match, or else every option flagged isSelected.
        // getSelectOptionsWithValue trims that list to one option only when multiSelectAble is
        // "0".
        if (!isMulti) {
            if (distinctList.isNotEmpty()) {
                list.add(distinctList.first())
            } else {
                pickOptions?.forEach {
                    if (it.isSelected) list.add(it)
                }
            }
        } else {
            list.addAll(distinctList)
            // Multi-select orders the result as unmatched required options first, then the
            // matches, then the remaining isSelected options. The contains checks keep each option
            // from being added twice.
            val default = mutableListOf<PickListOptionValue>()
            pickOptions?.forEach {
                if (it.required && !list.contains(it)) default.add(it)
            }

            val newDefaultList = mutableListOf<PickListOptionValue>()
            if (default.size > 0) {
                default.forEach { newDefaultList.add(it) }
                newDefaultList.addAll(list)
                list.clear()
                list.addAll(newDefaultList)
            }
            val selected = mutableListOf<PickListOptionValue>()
            pickOptions?.forEach {
                if (it.isSelected && !list.contains(it)) selected.add(it)
            }
            list.addAll(selected)
        }
        // An empty result becomes null, so callers can tell that there is no default.
        return if (list.isEmpty()) null else list.toList()
    }

    private fun getMultiSelectOptions(component: String): String {
        // An empty or null selection falls back to the pending raw value unless that value is an
        // empty marker. Example: with no match yet, a tempOptionValue of "a" is returned as "a",
        // while "[]" gives "".
        val result: String = selectOptions?.let {
            if (it.isNotEmpty()) {
                formatMultiSelectOption(component, it)
            } else {
                null
            }
        } ?: return if (!checkString(tempOptionValue)) tempOptionValue ?: "" else ""
        return result
    }

    private fun getSingleSelectOption(component: String): String {
        // Only the first selected option is used. For "fullvalue", the key and text map is
        // serialised by Gson and wrapped in brackets, e.g. [{"key":"a","text":"A"}].
        var result: String = selectOptions?.let {
            if (it.isNotEmpty()) {
                val model = it.first()
                val value = when (component) {
                    "value", "id", "key" -> model.key
                    "text" -> model.text
                    else -> {
                        Gson().toJson(mapOf(Pair("key", model.key), Pair("text", model.text)))
                            .formatSingleSelectOption()
                    }
                }
                // This returns from getSingleSelectOption directly, not only from let.
                return value
            } else {
                null
            }
        } ?: return if (!checkString(tempOptionValue)) tempOptionValue ?: "" else ""
        return result
    }

    /**
     * 格式化多选选项数据
     */
    private fun formatMultiSelectOption(component: String, values: List<PickListOptionValue>): String {
        // Example: options a and b with component "key" give ["a","b"].
        val value = StringBuffer("[").append(formatSelectedOption(component, values) + "]").toString()
        return value
    }

    /**
     * 格式化单选选项数据
     */
    private fun String.formatSingleSelectOption(): String {
        return StringBuffer("[").append(this + "]").toString()
    }

    /**
     * 拼接选中项为字符串
     */
    private fun formatSelectedOption(component: String, values: List<PickListOptionValue>): String {
        val sb = StringBuffer()
        for (i in values.indices) {
            when (component) {
                "text" -> {
                    // Texts go through Gson, so quotes inside them are escaped. Keys are wrapped
                    // in quotes as they are, and a null key becomes the text null.
                    val value = String.format("%s", values[i].text)
                    sb.append(Gson().toJson(value))
                }

                "value", "id", "key" -> {
                    val value = String.format("%s", values[i].key)
                    sb.append("\"$value\"")
                }

                else -> {
                    sb.append(
                        Gson().toJson(mapOf(Pair("key", values[i].key), Pair("text", values[i].text)))
                    )
                }
            }
            if (i < values.size - 1) {
                sb.append(",")
            }
        }
        return sb.toString()
    }

    /**
     * 更新控件选项
     */
    private fun updateOptions() {
        // Defaults are computed against the new options, using any pending raw value.
        val items = getDefaultPickListOptions()
        // Without a view, the defaults become the selection even when they are null.
        behavior ?: run {
            selectOptions = items
            return
        }
        pickOptions?.let {
            (behavior as FormPickListView).setPickListOptionValue(it)
        }
        // With a view, a default selection wins; otherwise a pending raw value is resolved again
        // by its component against the new options. If neither applies, selectOptions keeps its
        // previous entries.
        if (items != null) {
            selectOptions = items
            behavior?.refresh(FormViewData(items))
            return
        } else if (!tempOptionValue.isNullOrEmpty()) {
            updateViewData(tempOptionComponent, tempOptionValue)
            return
        }
    }

    /**
     * Inside a FormFilterViewModel parent, the parent is marked for re-layout; otherwise this
     * control is.
     */
    override fun onViewHeightChange() {
        (parentModel as? FormFilterViewModel)?.markYogaDirty() ?: let {
            markYogaDirty()
        }
    }

    /**
     * 解析目标值
     */
    private fun parseTargetValues(tempValue: Any?): List<String> {
        // Non-strings and blank text give no targets.
        val originalValue = if (tempValue is String) tempValue.trim() else return emptyList()
        if (originalValue.isEmpty()) {
            return emptyList()
        }
        return try {
            // A JSON array gives one target per element, e.g. '["a","b"]' gives a and b. Any other
            // text is a single target, e.g. "a" gives [a].
            val jsonArray = JSONArray(originalValue)
            val list = mutableListOf<String>()
            repeat(jsonArray.length()) { index ->
                val string = jsonArray.getString(index)
                list.add(string)
            }
            return list
        } catch (e: JSONException) {
            listOf(originalValue)
        }
    }

    override val isSelfAdaption: Boolean get() = true
}
