/*
 * Backs a form dropdown control: it holds the option list and one selected option, binds both to a
 * DropDownView, and reads or writes the value as a key, a text or a JSON "fullvalue". setModel
 * loads options and the initial value from the bean and resolves the selection against them.
 * viewDidLoad pushes that state into the view and installs the selection listener. Option lists
 * can later be replaced from field-mapped rows (updateOption2) or a JSON array
 * (updateReportFilterItemOption), which re-resolve the selection. Every selection change reaches
 * the screen through updateView, which refreshes the attached behavior.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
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
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormDropdownListBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.dropdown.DropDownView
import com.ixrenix.apaas.widget.view.dropdown.DropdownOptionValue
import com.ixrenix.apaas.widget.view.dropdown.FormDropdownInterface
import com.ixrenix.apaas.widget.view.dropdown.OnOptionSelectListener

import java.util.ArrayList
import java.util.HashMap

class FormDropdownListViewModel : FormControlViewModel(), SimpleValueProtocol, PickerProtocol,
    ConstraintCheckProtocol, ReportFilterItemProtocol, BluePrintContentProtocol, FilterContentCtrl {

    /**
     * An empty option list from the bean is stored as null. With null here,
     * updateCurrentSelectedOption leaves a selection untouched instead of matching it.
     */
    private var options: MutableList<DropdownOptionValue>? = null
    private var color: String? = null
    /**
     * Never the same object as an entry of options: lookups and defaults return copies, so
     * in-place edits here never alter the list.
     */
    private var selectedOption: DropdownOptionValue? = null
    /**
     * packUpValue treats an option whose text equals this translated placeholder as no selection
     * for "text", and for "fullvalue" when its key is also empty.
     */
    private val defaultSelected = "请选择".translate()

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // Throws ClassCastException for any other bean type.
        val beanOptions = (model as FormDropdownListBean).options
        options = if (beanOptions.isEmpty()) {
            null
        } else {
            beanOptions
        }
        // An empty model value counts as no value. A non-empty one is wrapped with empty text so
        // the resolution below can replace it with the matching option. With options
        // [(A,"a"),(B,"b")] and value "b", the selection becomes a copy of (B,"b").
        val defValue = if (getModel().value.isNullOrEmpty()) null else getModel().value
        selectedOption = if (defValue == null) null else DropdownOptionValue("", defValue)
        updateCurrentSelectedOption()
    }

    private fun getModel(): FormDropdownListBean {
        return model as FormDropdownListBean
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return DropDownView(context, mode, 0, model as ViewBean)
    }

    override fun getFormViewType(): FormViewType {
        return FormViewType.Picker
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        super.viewDidLoad(formViewBehavior)
        val view = formViewBehavior as DropDownView
        view.setTitle(title)
        view.setReadonly(isReadonly)
        view.setHint(placeholder)
        view.setRequire(isRequired)
        val options = this.options
        view.setOptions(options)
        // The reset button is hidden only when hiddenClearBtn is exactly "1".
        view.hiddenReset = "1" == getModel().hiddenClearBtn
        view.viewObservable = this
        view.onOptionSelectListener = insideOnOptionSelectListener
        // Applies a color stored by setColor before the view existed.
        if (!color.isNullOrEmpty()) {
            view.setColor(Color.parseColor(color))
        }
        updateView()
    }

    override fun viewWillDisplay() {
        // execOnLoad2 runs only while isViewDisplay is still false.
        if (isViewDisplay) {
            return
        }
        execOnLoad2()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // With no mixture the component is "", so the value is treated as a key.
        val component = propertyMixture?.component ?: ""
        updateView(component, value?.toString())
    }

    /**
     * Looks the value up in options, interpreted by component: "fullvalue" and "value" are parsed
     * as JSON and matched on their key, "text" on text, and anything else on key. For example,
     * "text" with "B" selects a copy of (B,"b"). A failed lookup with a null or blank value
     * changes nothing, so clearing goes through emptyValue. The view is then refreshed and
     * revalidated.
     */
    private fun updateView(component: String, value: String?) {
        val option = when (component) {
            "fullvalue" -> findOptionByFullValue(value)
            "text" -> findOptionByText(value)
            "value" -> findOptionByValue(value)
            else -> findOptionByKey(value)
        }

        if (option == null && value.isNullOrBlank()) {
            return
        }

        // A null option also counts as not real, since both safe calls yield null.
        val isRealOption =
            !(option?.value.isNullOrBlank() && option?.text.isNullOrBlank())
        // With no list or no match, the raw value is written into the current selection's fields.
        if (options.isNullOrEmpty() || !isRealOption) {
            updateCurrentSelectedOption(component, value)
        } else {
            selectedOption = option
        }

        updateView()
        val result = ctrlConstraintCheck(null)
        setCheckResult(result.isTrue, result.message)
    }

    override fun emptyValue() {
        // Clears the selection without running validation.
        selectedOption = null
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // With no mixture, the key is returned.
        val propertyValue = propertyMixture?.component ?: ""
        return packUpValue(propertyValue)
    }

    /**
     * Returns "" when nothing is selected. For (B,"b"), "fullvalue" gives a JSON object with
     * "key":"b" and "text":"B", "text" gives "B", and any other component, including "value",
     * gives the bare key "b".
     */
    private fun packUpValue(propertyValue: String): String {
        val option = selectedOption ?: return ""

        return when (propertyValue) {
            "fullvalue" -> {
                if (defaultSelected == option.text && option.value.isNullOrEmpty()) {
                    ""
                } else {
                    val jsonObject = HashMap<String, String>()
                    jsonObject["key"] = option.value ?: ""
                    jsonObject["text"] = option.text ?: ""
                    Gson().toJson(jsonObject)
                }
            }

            "text" -> {
                if (defaultSelected == option.text) {
                    ""
                } else {
                    option.text ?: ""
                }
            }

            else -> option.value ?: ""
        }
    }

    private fun updateView() {
        // Does nothing until a view is attached. A null selection is passed through as is.
        behavior?.refresh(FormViewData(selectedOption))
    }

    @SuppressWarnings("unchecked")
    override fun updateOption2(setterMixture: SetterMixture?, values: UpdateValue?) {
        if (values == null) {
            return
        }
        // Rows come from convertOption. keyMap renames the key, text and isselected fields that
        // setViewData reads from each row.
        val dataList = convertOption(setterMixture, values)
        val keyMap = HashMap<String, String>()
        // Only key, text and isselected mappings are kept. They rename the row fields read in
        // setViewData.
        setterMixture?.properties?.forEach { pItem ->
            if (pItem.component == "key" || pItem.component == "text" || pItem.component == "isselected") {
                keyMap[pItem.component] = pItem.keyName
            }
        }
        setViewData(keyMap, dataList)
    }

    /**
     * Replaces options from a JSON array. The current selection is kept unless an entry is flagged
     * selected, and is then re-resolved against the new list.
     */
    private fun updateOptionByFlyCode(json: String) {
        val list: MutableList<DropdownOptionValue>? = parseJsonOptions(json)
        options = list
        val selected = getDefaultSelectedOption(list)
        if (selected != null) {
            selectedOption = selected
        }
        updateCurrentSelectedOption()
        if (behavior != null) {
            (behavior as FormDropdownInterface).setOptions(list)
            updateView()
        }
    }

    @Suppress("LIFT_RETURN_OR_ASSIGNMENT")
    private fun setViewData(
        keyMap: Map<String, String>,
        values: List<Map<String, Any?>>
    ) {
        // Builds a fresh list, so earlier options are dropped entirely.
        val dataList: MutableList<DropdownOptionValue> =
            ArrayList()
        var keyKey = "key"
        var keyName = "text"
        var keySelected = "isselected"
        // For example, {"key":"id","text":"name"} reads row["id"] and row["name"], while the
        // selected flag stays under "isselected".
        keyMap.keys.forEach { key ->
            if ("key" == key) {
                keyKey = keyMap.getValue(key)
            }
            if ("text" == key) {
                keyName = keyMap.getValue(key)
            }
            if ("isselected" == key) {
                keySelected = keyMap.getValue(key)
            }
        }

        values.forEach { am ->
            val key: String? = am[keyKey]?.toString()
            val name: String? = am[keyName]?.toString()
            val selected = am[keySelected]
            // 跳过 key 和 text 都为空的项
            if (key.isNullOrEmpty() && name.isNullOrEmpty()) {
                return@forEach
            }
            val valueBean = DropdownOptionValue(name, key)
            // Only the string "1" marks a row selected. The number 1 does not equal it.
            valueBean.setDefaultSelected("1" == selected)
            dataList.add(valueBean)
        }

        options = dataList
        // The selection is replaced only when a row is flagged. Otherwise the existing one is
        // re-resolved against the new list below.
        val selected = getDefaultSelectedOption(dataList)
        if (selected != null) {
            selectedOption = selected
        }
        updateCurrentSelectedOption()

        if (behavior != null) {
            (behavior as FormDropdownInterface).setOptions(dataList)
            updateView()
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Without a view there is nothing to show the result on.
        if (behavior == null) {
            return
        }
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun setProperty(property: String, value: String) {
        // The base class handles the property first. These three are then also forwarded to the
        // view.
        super.setProperty(property, value)
        when (property) {
            "titlecolor" -> {
                setTitlecolor(value)
            }

            "color" -> setColor(value)
            "title" -> setTitle(value)
        }
    }

    private fun setTitle(title: String) {
        (behavior as? DropDownView)?.setTitle(title)
    }

    override fun getProperty(propertyName: String): String? {
        if ("title" == propertyName) {
            // Read from the view's title, so this is null before a view exists.
            return (behavior as? DropDownView)?.titleView?.title
        } else {
            return super.getProperty(propertyName)
        }
    }

    private fun setTitlecolor(titlecolor: String) {
        (behavior as? DropDownView)?.setTitlecolor(titlecolor)
    }

    private fun setColor(color: String) {
        // Stored so viewDidLoad can apply it to a view created later.
        this.color = color
        if (behavior != null) {
            behavior?.setColor(ColorUtil.parseColor(color))
        }
    }

    /**
     * Entries that are not objects, or have both key and text blank, are skipped. Any exception is
     * printed and the entries gathered so far are returned, so the result is never null.
     */
    private fun parseJsonOptions(json: String): MutableList<DropdownOptionValue> {
        val optionList: MutableList<DropdownOptionValue> = ArrayList<DropdownOptionValue>()
        try {
            val elements = Gson().fromJson(json, JsonArray::class.java)
            val iter = elements.iterator()
            while (iter.hasNext()) {
                val item = iter.next()
                if (item !is JsonObject) {
                    continue
                }

                val bean = DropdownOptionValue(item)
                if (bean.value.isBlank() && bean.text.isBlank()) {
                    continue
                }
                optionList.add(bean)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return optionList
    }

    /**
     * Re-resolves the selection against options. An absent selection, or one derived from an
     * isSelected flag, is rebuilt by getDefaultSelectedOption. Any other selection is matched by
     * key, then by text. With a list present, an unmatched selection is cleared unless the control
     * is readonly, where the raw value is kept. With options null, the selection stays as it is.
     */
    private fun updateCurrentSelectedOption() {
        val optionBean = selectedOption
        if (optionBean == null || optionBean.isDefaultOption) {
            selectedOption = getDefaultSelectedOption(options)
        } else {
            var option = findOptionByKey(optionBean.value)
            if (option == null) {
                option = findOptionByText(optionBean.text)
            }
            if (options != null) {
                if (option == null && isReadonly) {
                    return
                }
                selectedOption = option
            }
        }
    }

    /**
     * Edits the selection in place, creating an empty one first. Only the fields named by
     * component change, so writing text "X" over (B,"b") gives (X,"b").
     */
    private fun updateCurrentSelectedOption(component: String, value: String?) {
        if (selectedOption == null) {
            selectedOption = DropdownOptionValue()
        }

        when (component) {
            "fullvalue" -> {
                // An unparseable JSON value leaves the selection as it was, possibly newly created
                // and empty.
                val option = parseOption(value)
                if (option != null) {
                    selectedOption?.text = option.text
                    selectedOption?.value = option.value
                }
            }

            "text" -> {
                selectedOption?.text = value
            }

            else -> {
                selectedOption?.value = value
                // Readonly with no list: the key is shown as its own text.
                if (isReadonly) {
                    if (options.isNullOrEmpty()) {
                        selectedOption?.text = value
                    }
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private fun getDefaultSelectedOption(options: MutableList<DropdownOptionValue>?): DropdownOptionValue? {
        if (options.isNullOrEmpty()) {
            if (getModel().value.isNullOrEmpty()) {
                return null
            }
            return DropdownOptionValue(null, getModel().value)
        } else {
            var defaultOption: DropdownOptionValue? = null
            // The label lets return@loop stop at the first flagged option.
            run loop@{
                options.forEach { option ->
                    if (option.isSelected) {
                        defaultOption = DropdownOptionValue(option.text, option.value)
                        defaultOption?.isDefaultOption = true
                        return@loop
                    }
                }
            }
            return defaultOption
        }
    }

    /**
     * Returns a copy of the first option whose key equals key. It returns null for a null key or
     * an empty or absent list.
     */
    private fun findOptionByKey(key: String?): DropdownOptionValue? {
        val options1 = options
        if (options1 != null) {
            if (options1.isNotEmpty() && key != null) {
                for (option in options1) {
                    if (key == option.value) {
                        return DropdownOptionValue(option.text, option.value)
                    }
                }
            }
        }
        return null
    }

    private fun findOptionByText(text: String?): DropdownOptionValue? {
        val options1 = options
        if (options1 != null) {
            if (options1.isNotEmpty() && text != null) {
                for (option in options1) {
                    if (text == option.text) {
                        return DropdownOptionValue(option.text, option.value)
                    }
                }
            }
        }
        return null
    }

    /**
     * Parses the argument as JSON and matches on its key only, so {"key":"b","text":"other"} still
     * finds (B,"b").
     */
    private fun findOptionByValue(jsonValue: String?): DropdownOptionValue? {
        if (options != null) {
            if (options?.isNotEmpty()!! && jsonValue != null) {
                val option = parseOption(jsonValue)
                if (option != null && option.value != null) {
                    for (opt in options!!) {
                        if (option.value == opt.value) {
                            return DropdownOptionValue(opt.text, opt.value)
                        }
                    }
                }
            }
        }
        return null
    }

    /**
     * 根据fullvalue查询出对应的option
     * @param jsonValue json字符串
     * @return option
     */
    private fun findOptionByFullValue(jsonValue: String?): DropdownOptionValue? {
        if (options != null) {
            if (options?.isNotEmpty()!! && jsonValue != null) {
                val option = parseOption(jsonValue)
                if (option != null && option.value != null) {
                    for (opt in options!!) {
                        if (option.value.equals(opt.value)) {
                            return DropdownOptionValue(opt.text, opt.value)
                        }
                    }
                }
            }
        }
        return null
    }

    private fun parseOption(jsonValue: String?): DropdownOptionValue? {
        // Parse failures are printed and yield null.
        return try {
            val gson = Gson()
            val jsonObject = gson.fromJson(jsonValue, JsonObject::class.java)
            DropdownOptionValue(jsonObject)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private val insideOnOptionSelectListener = OnOptionSelectListener { option ->
        // 数据更新前
        valueWillChange()
        if (selectedOption == null) {
            selectedOption = DropdownOptionValue()
        }
        selectedOption?.apply {
            value = option.value
            text = option.text
            isDefaultOption = false
        }
        valueDidChange()
    }

    override fun printContent(limitCharNumber: Int): MutableList<BluePrintContent> {
        val content: MutableList<BluePrintContent> = ArrayList()
        // Prints a single line, "title : text", with placeholder text printed as empty.
        content.add(BluePrintTextContent(model.title + " : " + packUpValue("text"), 1))
        return content
    }

    override fun updateReportFilterItemOption(jsonValue: String) {
        if (jsonValue == null) {
            return
        }
        // Replaces the whole option list, the same way setViewData does.
        updateOptionByFlyCode(jsonValue)
    }

    /**
     * Starts as MIN_NORMAL and can be reassigned through the filter protocol.
     */
    override var filterItemType: FilterItemType = FilterItemType.MIN_NORMAL

}
