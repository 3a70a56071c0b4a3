/*
 * Backs a single- or multi-select form control: it holds the option list and the current
 * selection, builds and configures a FormSelectBoxView, and converts between the view's selection
 * and the strings the engine reads and writes. Options arrive from the model in setModel, from a
 * JSON array in updateReportFilterItemOption, or from mapped rows in updateOption2, and the last
 * two paths end in updateOption, which redraws the options and then picks a selection. A value set
 * before any options exist is parked in tempValue and tempValueComponent, and updateOption replays
 * it. Reads go through packUpValue, which returns keys, texts or colors joined by "|" for
 * multi-select, or a JSON form when the component is not one of those names.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.vm.FormViewType
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.PickerProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ReportFilterItemProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormSelectBoxBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.selectbox.FormSelectBoxView
import com.ixrenix.apaas.widget.view.selectbox.SelectItemValue

class FormSelectBoxViewModel : FormControlViewModel(),
    SimpleValueProtocol,
    ConstraintCheckProtocol,
    PickerProtocol,
    ReportFilterItemProtocol,
    FilterContentCtrl {
    override var filterItemType: FilterItemType = FilterItemType.WHOLE_LINE

    /**
     * Options currently offered; null until setModel runs, and replaced wholesale whenever new
     * options are parsed or mapped.
     */
    private var options: List<SelectItemValue>? = null

    /**
     * Current selection. Null means nothing has been resolved, so reads fall back to tempValue; an
     * empty list reads as an empty string in single mode.
     */
    private var selectedOptions: List<SelectItemValue>? = null

    /**
     * Value received while options was null or empty, kept so updateOption can apply it once
     * options exist; cleared once updateViewData resolves a value.
     */
    private var tempValue: String? = null

    /**
     * Component name for tempValue, deciding whether the replayed value is matched as key/text or
     * parsed as JSON.
     */
    private var tempValueComponent: String? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Options and default-flagged selections are taken from the bean first, so a non-blank model
     * value can then be matched against those options as a key or text.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)

        val selectModel = model as FormSelectBoxBean
        options = selectModel.options
        selectedOptions = getDefaultSelectedOption()

        selectModel.getValue()?.takeIf { it.isNotBlank() }?.let {
            updateViewData(selectModel.getValue(), "key")
        }
    }

    private fun getModel() = model as FormSelectBoxBean

    /**
     * Builds the widget with the current title, readonly and required state; viewDidLoad later
     * repeats some of these settings and adds the rest.
     */
    override fun initView(context: Context): FormViewBehavior<*> {
        val widget = FormSelectBoxView(
            context,
            viewStyle,
            mode,
            1,
            model as ViewBean,
            false
        )

        widget.title = title
        widget.titlePosition = model.getTitlePosition()
        widget.isMultiSelectable = getModel().isMulti()
        widget.isReadonly = isReadonly()
        widget.isViewRequire = isRequired()

        return widget
    }

    override fun getFormViewType(): FormViewType = FormViewType.Picker

    /**
     * Pushes style, layout settings, options and the current selection into the loaded view, then
     * registers the callback through which user choices flow back into selectedOptions.
     */
    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)

        val widget = formViewBehavior as FormSelectBoxView
        widget.isMultiSelectable = getModel().isMulti()
        widget.title = title
        widget.style = getModel().getStyle()
        widget.isViewRequire = isRequired()
        widget.viewObservable = this
        widget.setColnum(getModel().colnum ?: "")
        widget.notWrapOptions = getModel().notWrapOptions
        widget.autoWidth = getModel().autoWidth
        options?.let { widget.refreshOption(it) }
        widget.refresh(FormViewData<List<SelectItemValue>>(selectedOptions))

        widget.callBack = object : FormSelectBoxView.FormSelectBoxViewCallBack {
            override fun onSelectBoxValueDidChange(options: List<SelectItemValue>?) {
                // The assignment sits between valueWillChange and valueDidChange, so anything
                // those hooks read through fetchValue sees the selection before and after the
                // user's change.
                valueWillChange()
                selectedOptions = options
                valueDidChange()
            }
        }
    }

    override fun viewWillDisplay() {
        // Returns early while isViewDisplay is true, so execOnLoad2 runs only when the view is not
        // marked as displayed.
        if (isViewDisplay) return
        execOnLoad2()
    }

    /**
     * Treats the input as a JSON array of option objects and replaces the whole option list with
     * it.
     */
    override fun updateReportFilterItemOption(jsonValue: String) {
        jsonValue?.let { updateOptionByFlyCode(it) }
    }

    /**
     * Inside a FormFilterViewModel the parent's Yoga layout is marked dirty rather than this
     * control's, so the filter container is remeasured around the new height.
     */
    override fun onViewHeightChange() {
        when (val parent = getParentModel()) {
            is FormFilterViewModel -> parent.markYogaDirty()
            else -> markYogaDirty()
        }
    }

    /**
     * Validation results reach the view only; with no behavior attached they are dropped.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * convertOption turns the setter input into row maps; setViewData then reads the row fields
     * named by the setter's property mappings.
     */
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        setViewData(
            setterMixture?.properties,
            convertOption(setterMixture, values)
        )
    }

    /**
     * A missing or empty component defaults to key, so a plain value is matched against option
     * keys and texts.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val valueStr = value?.toString()
        val component = if (propertyMixture?.component.isNullOrEmpty()) "key" else propertyMixture?.component
        updateViewData(valueStr, component)
    }

    /**
     * Only a null component becomes key here; packUpValue also maps blank components to key.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val valueComponent = propertyMixture?.component ?: "key"
        return packUpValue(valueComponent)
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        if (key == "titlecolor") setTitlecolor(value)
    }

    private fun setTitlecolor(titlecolor: String?) {
        val view = behavior as? FormSelectBoxView
        view?.setTitlecolor(titlecolor)
    }

    /**
     * 强制更新选择框的options
     */
    private fun updateOptionByFlyCode(json: String) {
        // The parsed list replaces options even when parsing fails and yields an empty list.
        options = parseJsonOptions(json)
        updateOption()
    }

    /**
     * Maps each row of select into a SelectItemValue. The property mappings say which row field
     * holds the key (component value or key), text, default-selected flag and color; an unmapped
     * role keeps an empty field name.
     */
    private fun setViewData(mixtureList: List<SetterPropertyMixture>?, select: List<Map<String, Any?>>) {
        val options = ArrayList<SelectItemValue>()
        var key = ""
        var text = ""
        var defaultSelected = ""
        var color = ""
        mixtureList?.forEach { mixture ->
            when (mixture.component) {
                "text" -> text = mixture.keyName
                "value", "key" -> key = mixture.keyName
                "isselected" -> defaultSelected = mixture.keyName
                "color" -> color = mixture.keyName
            }
        }

        // Example: with mappings key to id, text to name and isselected to sel, the row {id:"7",
        // name:"Red", sel:"1"} becomes a default-selected option with key 7 and text Red; any sel
        // other than "1" leaves it unselected.
        select.forEach { item ->
            val valueItem = item[key] as String?
            val textItem = item[text] as String?
            val selectedItem = item[defaultSelected] as String?
            val colorItem = if (color.isNotEmpty()) item[color] as String? else null
            val option = SelectItemValue(textItem, valueItem)
            // Color is applied only when a color field is mapped and its value is non-blank.
            if (colorItem?.isNotBlank() == true) {
                option.setColor(colorItem)
            }
            option.setDefaultSelected("1" == selectedItem)
            options.add(option)
        }
        this.options = options
        updateOption()
    }

    /**
     * Either resolves value against the options or, when there are none yet, parks it for
     * updateOption to replay.
     */
    private fun updateViewData(value: String?, component: String?) {
        if (options.isNullOrEmpty()) {
            tempValue = value
            // A null component is stored as key so the replay matches by key.
            tempValueComponent = component ?: "key"
            return
        }

        // Resolves and shows the selection, drops any parked value and then revalidates, so the
        // view's validation state follows every value set this way.
        selectedOptions = getSelectionsWithValue(value, component)
        (behavior as? FormSelectBoxView)?.refresh(FormViewData(selectedOptions))
        tempValue = null
        tempValueComponent = null

        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    /**
     * A null or blank component reads as key; multi-select joins all selected values,
     * single-select reports the first selected option.
     */
    private fun packUpValue(component: String? = "key"): String? {
        val valueComponent = if (component.isNullOrBlank()) "key" else component
        return if (getModel().isMulti()) {
            getMultiValue(valueComponent)
        } else {
            getSingleValue(valueComponent)
        }
    }

    /**
     * A blank value or no options gives null, clearing the selection. key, value and text are
     * matched as separated plain strings; any other component is read as JSON. If nothing matches,
     * the options flagged default-selected are used instead.
     */
    private fun getSelectionsWithValue(value: String?, component: String?): List<SelectItemValue>? {
        if (options.isNullOrEmpty() || value.isNullOrBlank()) return null

        val selections = when (component) {
            "key", "value", "text" -> getSelectedOptions(value)
            else -> getSelectedOptionsFromJson(value)
        }
        return selections ?: getDefaultSelectedOption()
    }

    private fun getSelectedOptions(value: String): List<SelectItemValue>? {
        if (options == null || options?.isEmpty() == true) return null
        val targets = formatValueData(value)
        // Targets are searched in order, so the result follows the value's order, and an option
        // matching several targets appears once per match.
        val selection = targets.flatMap { target ->
            options!!.filter { it.key == target || it.text == target }
        }.ifEmpty { null }
        return selection
    }

    /**
     * A pipe takes precedence over a comma: "a|b,c" yields ["a", "b,c"], while "a,b" yields ["a",
     * "b"].
     */
    private fun formatValueData(value: String) = when {
        value.contains("|") -> value.split("|").toTypedArray()
        value.contains(",") -> value.split(",").toTypedArray()
        else -> arrayOf(value)
    }

    /**
     * Null when options is null or no option reports isSelected, so callers can tell "no defaults"
     * apart with a null check.
     */
    private fun getDefaultSelectedOption(): List<SelectItemValue>? {
        if (options == null) return null
        val defaultOptions = options!!.filter { it.isSelected() }

        return defaultOptions.takeIf { defaultOptions.isNotEmpty() }
    }

    /**
     * First tries a JSON array of option objects; only their keys are used, and keys absent from
     * options are dropped, so the result can be an empty list. Otherwise it tries one JSON object,
     * then the raw string as a key.
     */
    private fun getSelectedOptionsFromJson(json: String): List<SelectItemValue>? {
        if (options.isNullOrEmpty()) return null

        parseJsonOptions(json).takeIf { it.isNotEmpty() }?.let {
            val selection = it.mapNotNull { option -> findOption(option.key) }
            return selection
        }

        val option = (
                parseJsonSingleOption(json)
                    ?: findOption(json)
                ) ?: return null
        // The parsed option is looked up by key again so the returned instance is the one held in
        // options, not the parsed copy.
        return mutableListOf(findOption(option.key) ?: return null)
    }

    private fun findOption(key: String?): SelectItemValue? {
        if (key.isNullOrBlank()) return null
        // Callers reach this only after checking that options is neither null nor empty.
        return options!!.find { it.key == key }
    }

    /**
     * With no resolved selection the parked tempValue is returned, or an empty string.
     */
    private fun getSingleValue(component: String?): String? {
        if (selectedOptions != null) {
            if (selectedOptions!!.isEmpty()) return ""
            val option = selectedOptions!!.first()
            // Any other component name falls through to a JSON object of the first option; key
            // "1", text "A" and no color give {"key":"1","text":"A"}.
            component?.let {
                when (it) {
                    "key", "value" -> return option.key
                    "text" -> return option.text
                    "color" -> return option.getColor()
                }
            }
            val selections = LinkedHashMap<String, String?>().apply {
                put("key", option.key)
                put("text", option.text)
                if (option.getColor()?.isNotBlank() == true) {
                    put("color", option.getColor())
                }
            }
            return Gson().toJson(selections)
        } else {
            return tempValue ?: ""
        }
    }

    /**
     * key, value, text or color join one field per selected option with "|", so keys 1 and 2 give
     * "1|2"; a missing key or color becomes an empty string. Other components give a JSON array of
     * key/text/color objects in selection order.
     */
    private fun getMultiValue(component: String?): String {
        if (selectedOptions != null) {
            return when (component) {
                "key", "value" -> selectedOptions!!.map { option -> option.key ?: "" }.joinToString("|")
                "text" -> selectedOptions!!.map { option -> option.text }.joinToString("|")
                "color" -> selectedOptions!!.map { option -> option.getColor() ?: "" }.joinToString("|")
                else -> {
                    val libIds = arrayListOf<Map<String, String?>>()
                    selectedOptions!!.forEach {
                        val valueBean = LinkedHashMap<String, String?>().apply {
                            put("key", it.key)
                            put("text", it.text)
                            if (it.getColor()?.isNotBlank() == true) {
                                put("color", it.getColor())
                            }
                        }
                        libIds.add(valueBean)
                    }
                    Gson().toJson(libIds)
                }
            }
        } else {
            return tempValue ?: ""
        }
    }

    /**
     * Elements that are not JSON objects are skipped; on a parse error the trace is printed and
     * whatever was collected so far is returned, often an empty list.
     */
    private fun parseJsonOptions(json: String): MutableList<SelectItemValue> {
        val list = mutableListOf<SelectItemValue>()
        try {
            val array = Gson().fromJson(json, JsonArray::class.java)
            array.forEach { element ->
                if (element is JsonObject) {
                    list.add(SelectItemValue(element))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /**
     * Returns null when the text cannot be read as one JSON object, letting the caller fall back
     * to a key lookup.
     */
    private fun parseJsonSingleOption(json: String): SelectItemValue? {
        return try {
            val option = Gson().fromJson(json, JsonObject::class.java)
            SelectItemValue(option)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Redraws the option list, then chooses the selection: when any option is flagged
     * default-selected, those become the selection and the parked value is not applied; otherwise
     * the parked value is replayed, or the selection is reset with an empty value.
     */
    private fun updateOption() {
        (behavior as? FormSelectBoxView)?.refreshOption(options)
        val defaultOptions = getDefaultSelectedOption()
        if (defaultOptions != null) {
            selectedOptions = defaultOptions
            (behavior as? FormSelectBoxView)?.refresh(FormViewData(defaultOptions))
            return
        }
        if (tempValue.isNullOrEmpty() || tempValueComponent.isNullOrEmpty()) {
            // A blank value makes getSelectionsWithValue return null, so the selection is cleared
            // and validation rerun; with no options, the empty value is parked instead.
            updateViewData("", "")
        } else {
            updateViewData(tempValue, tempValueComponent)
        }
    }
}
