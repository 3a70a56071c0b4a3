/*
 * Renders and edits the indicators for one object key. Each row shows an indicator's name,
 * operator, target and unit, plus an input for the actual value and a pass or fail icon.
 * Percentage indicators (decimalformat "2") are stored as fractions, shown multiplied by 100
 * through toPercent and turned back with RuleValidatorCalculate.divideString on input. Yes/no
 * indicators (indicatorvaluetype 2) are picked from a dropdown and stored as "1" or "0". At bind
 * and on every text change, checkResult compares the input with the target, sets the icon and
 * writes the value and flag into the ObjectItem for mKey. isChange then colours and labels the
 * status text, and text changes are reported to the parent through ItemCallBackListener.
 */
package com.ixrenix.apaas.widget.view.rulevalidator

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.safeGet
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.Indicatordefine
import com.ixrenix.apaas.widget.bean.ObjectItem
import com.ixrenix.apaas.widget.bean.ObjectValue
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.dropdown.DropDownListDialog
import com.ixrenix.apaas.widget.view.dropdown.DropDownListDialogDelegate
import com.ixrenix.apaas.widget.view.dropdown.DropdownOptionValue

/**
 * A whole float drops its fraction, so 50.0f gives "50"; any other value uses Float.toString.
 */
fun Float.formatClean(): String {
    return if (this % 1 == 0f) java.math.BigDecimal(this.toDouble()).toBigInteger().toString() else this.toString()
}

/**
 * The extension and this function would both compile to a static formatClean(float) in the same
 * file class, so the JvmName keeps their JVM signatures apart.
 */
@JvmName("formatCleanOf")
fun formatClean(value: Float): String = value.formatClean()

/**
 * mKey selects which ObjectItem in the shared list is read and written, and which per-object
 * target is shown. isModify allows editing of inputmode "1" rows, and isReadOnly disables every
 * input.
 */
class RuleValidatorIndicatordefinesAdapter(

    var isModify: Boolean,
    var mKey:String,
    var isReadOnly: Boolean
) :
    RecyclerView.Adapter<RuleValidatorIndicatordefinesAdapter.RuleValidatorChildAdapterVH>() {
    private val mList = mutableListOf<Indicatordefine>()
    private var itemListener: ItemCallBackListener? = null
    // Holds the same ObjectItem references that the parent passes in, so values and flags written
    // here are what the parent's checkResult folds.
    private val mObjectList = mutableListOf<ObjectItem>()
    // Yes/no choices for the dropdown; the dialog index maps into this list and only the text is
    // passed back.
    val optionValues: List<DropdownOptionValue> = mutableListOf(
        DropdownOptionValue("是", "1"),
        DropdownOptionValue("否", "0")
    )

    interface ItemCallBackListener {
        fun itemModifyClick()
        fun itemConditionvalueChange(
            id: String,
            value: String,
            mKey: String,
            bool: Boolean
        )
    }

    // Replaces both lists rather than appending, then redraws every row.
    fun setData(
        list: List<Indicatordefine>,
        valueList: List<ObjectItem>
    ) {
        mList.clear()
        mList.addAll(list)
        this.mObjectList.clear()
        this.mObjectList.addAll(valueList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RuleValidatorChildAdapterVH {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_rule_validator_indicatordefines_item, parent, false)
        return RuleValidatorChildAdapterVH(view)
    }

    override fun onBindViewHolder(
        holder: RuleValidatorChildAdapterVH,
        position: Int
    ) {
        val indicatordefine = mList[position]

        var rawValue = ""
        // When targetvalues is non-empty, only an entry matching mKey counts and a missing one
        // gives an empty target; the shared targetvalue is used only when targetvalues is empty.
        if (indicatordefine.targetvalues.isNotEmpty()) {
            rawValue =
                indicatordefine.targetvalues.find { e -> e.objectkey == mKey }?.value ?: ""
        } else {
            rawValue = indicatordefine.targetvalue
        }
        // The last bind's watcher is removed before the field is cleared and refilled, so those
        // setText calls cannot report into the indicator this holder showed before.
        holder.resultWatcher?.let { holder.tvResult.removeTextChangedListener(it) }
        holder.tvResult.setText("")
// 百分号处理
        val list = mObjectList.find { it.objectkey == mKey }
        // Restores the stored value for this indicator into the input, formatted by indicator
        // type.
        if (list != null) {
            val item = list.mValueList.find {
                it.indicatorid == indicatordefine.indicatorid
            }
            if (item != null) {
                // A stored "1" or "0" shows as 是 or 否; any other stored value leaves the field
                // empty.
                if (indicatordefine.indicatorvaluetype == 2) {
                    holder.tvIndicator.text = "${indicatordefine.indicatorname}:"
                    if (item.value == "1") {
                        holder.tvResult.setText("是")
                        holder.iv_result_rule.setImageBitmap(
                            IconDataManager.getIcon(
                                holder.itemView.context,
                                "chevron-down",
                                Color.BLACK,
                                16
                            )
                        )
                    } else if (item.value == "0") {
                        holder.tvResult.setText("否")
                        holder.iv_result_rule.setImageBitmap(IconDataManager.getIcon(holder.itemView.context,"chevron-down",Color.BLACK,16))
                    }
                } else if (indicatordefine.decimalformat == "2") {
                    // While focused, a percentage shows its raw text so typing is not reformatted.
                    // Unfocused, a stored "0.125" with scale 2 becomes "12.50%" from toPercent,
                    // loses the sign and is shown through formatClean as "12.5".
                    if (item.isFocus) {
                        holder.tvResult.setText(item.value)
                    } else {
                        if (TextUtils.isEmpty(item.value)) {
                            holder.tvResult.setText("")
                        } else {
                            Log.e("TAG_L", "value   ${item.value}")
                            val percent = toPercent(item.value, SafeParser.safeToInt(indicatordefine.scale))
                                .replace("%","")
                            holder.tvResult.setText(SafeParser.safeToFloat(percent).formatClean())
                        }
                    }
                } else {
                    holder.tvResult.setText(item.value)
                }
            }
        }

        // The label is reset to name plus operator text; yes/no rows replace it again below with
        // the name and a colon.
        holder.tvIndicator.text =
            "${indicatordefine.indicatorname} ${indicatordefine.operator.text}"

        // 统一设置字体大小
        holder.tvValue.setTextSize(14f) // 默认大小

        // Percentage targets show through toPercent, so "0.8" with scale 2 shows "80.00%"; text
        // longer than four characters drops the size to 12sp.
        if (indicatordefine.decimalformat == "2") {
            val percent = toPercent(rawValue, SafeParser.safeToInt(indicatordefine.scale))
            if(percent.length>4){
                holder.tvValue.setTextSize(12f)
            }
            holder.tvValue.setText(percent)

        } else {
            // The number input type set here can be overridden below by the editable or read-only
            // branch.
            holder.tvResult.setInputType(InputType.TYPE_CLASS_NUMBER)
            if (indicatordefine.indicatorvaluetype == 2) {
                holder.tvIndicator.setText("${indicatordefine.indicatorname}:")
                // Yes/no target: "1" shows 是 and anything else shows 否.
                holder.tvValue.setText(if (rawValue == "1") "是" else "否")
            } else {
                // Numeric targets pass through formatClean, so "10.0" shows "10".
                holder.tvValue.setText(SafeParser.safeToFloat(rawValue).formatClean())
            }
        }
        holder.tvUnit.text = indicatordefine.indicatorvalueunit

        val inputmode = indicatordefine.inputmode

        // Editable only when not read-only and either inputmode is "0", or inputmode is "1" with
        // isModify; any other inputmode is never editable.
        val editable = !isReadOnly && (
                inputmode == "0" ||
                        (inputmode == "1" && isModify))

        holder.tvResult.setHint("请输入")
        if (editable) {
            holder.tv_result_rule.setVisibility(View.GONE)
            holder.tvPercent.setVisibility(View.GONE)
            holder.layoutResult.setBackgroundResource(R.drawable.bg_edit_white_stoke)
            holder.tvResult.setEnabled(true)
            holder.layoutResult.setPadding(
                DisplayUtil.dp2px(6f),
                DisplayUtil.dp2px(6f),
                DisplayUtil.dp2px(6f),
                DisplayUtil.dp2px(6f)
            )
            // Yes/no inputs are not typed. Focus is turned off and a tap opens the dropdown, whose
            // chosen text is written into the field and so reaches the text watcher.
            if (indicatordefine.indicatorvaluetype == 2) {
                holder.tvResult.setInputType(InputType.TYPE_CLASS_TEXT)
                holder.tvResult.setFilters(arrayOf())
                holder.tvResult.setFocusable(false)
                holder.tvResult.setFocusableInTouchMode(false)
                holder.tvResult.setOnClickListener {
                    val context = holder.itemView.context
                    showMenu(context, object : DialogCallback {
                        override fun callback(value: String) {
                            holder.tvResult.setText(value)
                            holder.iv_result_rule.setImageBitmap(IconDataManager.getIcon(holder.itemView.context,"chevron-down",Color.BLACK,16))
                        }
                    })
                }
                // The hint switches to the select prompt while neither 是 nor 否 is shown.
                if ((("否") != holder.tvResult.text.toString().trim() && ("是") != holder.tvResult.text.toString().trim())) {
                    holder.tvResult.setHint("请选择")
                    holder.iv_result_rule.setImageBitmap(IconDataManager.getIcon(holder.itemView.context,"chevron-down",Color.BLACK,16))
                } else {
                    holder.iv_result_rule.setImageBitmap(IconDataManager.getIcon(holder.itemView.context,"chevron-down",Color.BLACK,16))
                }
                if(indicatordefine.inputmode!="2"){
                    holder.iv_result_rule.visibility=View.VISIBLE
                }else  holder.iv_result_rule.visibility=View.GONE
            } else {
                holder.iv_result_rule.visibility=View.GONE
                holder.tvResult.setOnClickListener(null)
                holder.tvResult.isFocusable = true
                holder.tvResult.isFocusableInTouchMode = true
                // The tv_result_rule view is made visible only for percentage rows.
                if (indicatordefine.decimalformat == "2") {
                    holder.tv_result_rule.visibility = View.VISIBLE
                }
                holder.tvResult.inputType =
                    InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                // The filter gets scale and a callback that shows a toast: no decimals allowed
                // when scale parses to 0, otherwise at most scale decimal places.
                holder.tvResult.filters =
                    arrayOf(DecimalDigitsInputFilter(indicatordefine.scale) {
                        val text = if (SafeParser.safeToInt(indicatordefine.scale) == 0) {
                            "不得输入小数"
                        } else {
                            "不得大于${indicatordefine.scale}位小数"
                        }
                        Toast.makeText(holder.itemView.context, text, Toast.LENGTH_SHORT).show()
                    })
            }
        } else {
            holder.tv_result_rule.visibility = View.GONE
            holder.iv_result_rule.visibility = View.GONE
            // Read-only rows lose the input background, filters and enabled state; the status
            // label and isChange read that state through isEnabled.
            holder.layoutResult.setBackgroundResource(0)
            holder.tvResult.inputType = InputType.TYPE_CLASS_TEXT
            holder.tvResult.filters = arrayOf()
            holder.tvResult.isEnabled = false
            holder.layoutResult.setPadding(DisplayUtil.dp2px(6f), DisplayUtil.dp2px(2f), DisplayUtil.dp2px(2f), DisplayUtil.dp2px(2f))
            // An empty read-only field shows "--", which checkResult treats as no value.
            if (TextUtils.isEmpty(holder.tvResult.text.toString().trim())) {
                holder.tvResult.setText("--")
            } else if (indicatordefine.decimalformat == "2") {
                // The field holds the restored display number, such as "12.5". divideString gives
                // "0.125", toPercent with scale 2 gives "12.50%", and after stripping the sign and
                // running formatClean the row shows "12.5%".
                val percent = toPercent(
                        RuleValidatorCalculate.divideString(
                            holder.tvResult.text.toString()).toString(),
                        SafeParser.safeToInt(indicatordefine.scale))
                .replace("%","")
                holder.tvResult.setText(SafeParser.safeToFloat(percent).formatClean()+"%")
            } else if (indicatordefine.indicatorvaluetype == 1) {
                holder.tvResult.setText(SafeParser.safeToFloat(holder.tvResult.text.toString()).formatClean())
            }
        }
        // Status reads actual result for inputmode "0" and recognized result otherwise; two spaces
        // follow when the field is enabled and a colon when it is not. isChange, called from
        // checkResult below, may rewrite this text.
        if (indicatordefine.inputmode == "0") {
            if (holder.tvResult.isEnabled) {
                holder.tvResultStatus.text = "实际结果  "
            } else {
                holder.tvResultStatus.text = "实际结果: "
            }
        } else {
            if (holder.tvResult.isEnabled) {
                holder.tvResultStatus.text = "识别结果  "
            } else {
                holder.tvResultStatus.text = "识别结果: "
            }
        }
        // first ends with a space and tail starts with one, so the label, value and unit sit in
        // one line; the value part is coloured text1 and the label and unit text3.
        val first = "${holder.tvIndicator.text.toString().trim()} "
        val tail = " ${holder.tvUnit.text.toString().trim()}"
        val text = holder.tvValue.text.toString().trim()

        val spannableString = SpannableString(first + text + tail)
        spannableString.setSpan(
            ForegroundColorSpan(holder.itemView.context.resources.getColor(R.color.text3)),
            0,
            first.length + 1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(
                holder.itemView.context.resources.getColor(R.color.text1)
            ),
            first.length,
            first.length + text.length+1,
            Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        spannableString.setSpan(
            ForegroundColorSpan(
                holder.itemView.context.resources.getColor(R.color.text3)
            ),
            first.length + text.length,
            spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE
        )

        // The plain label set earlier is replaced with the coloured line, which repeats the text
        // of tvValue and tvUnit inside it.
        holder.tvIndicator.setText(spannableString)
        // Runs once at bind, so the icon and the stored value match the restored text before any
        // edit.
        checkResult(rawValue, holder, position)
        // On focus, every value in every object is unflagged first, so only one value is marked
        // focused and only that one shows raw text on rebind.
        holder.tvResult.setOnFocusChangeListener { view, hasFocus ->
            if (hasFocus) {
                mObjectList.forEach { objectItem ->
                    objectItem.mValueList.forEach {
                        it.isFocus = false
                    }
                }
                val list = mObjectList.find { it.objectkey == mKey }
                if (list != null) {
                    val item = list.mValueList.find {
                        it.indicatorid == indicatordefine.indicatorid
                    }
                    if (item != null) {
                        item.isFocus = true
                    }
                }
            }
        }
        val watcher = object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                s: CharSequence?,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // checkResult runs first and stores the normalized value and flag. The text is then
            // converted for the parent: 是 and 否 become "1" and "0", numbers pass through
            // formatClean, and a percentage such as "12.5" becomes "0.125" through divideString.
            override fun afterTextChanged(s: Editable?) {
                checkResult(rawValue, holder, position)
                var replace = holder.tvResult.text.toString().trim().replace("%","")
                if (indicatordefine.indicatorvaluetype == 2) {
                    if ( "是" == replace) {
                        replace = "1"
                    }
                    if ( "否" == replace) {
                        replace = "0"
                    }
                }
                var value = SafeParser.safeToFloat(replace).formatClean()
                if (indicatordefine.decimalformat == "2") {
                    // 百分号处理
                    if (SafeParser.safeToFloat(replace)==0f && replace.toFloatOrNull() == null){
                        value = ""
                    }else value = RuleValidatorCalculate.divideString(replace)
                }
                // Empty input is always reported as empty, whatever the conversions above
                // produced.
                val result: String = if (TextUtils.isEmpty(replace)) "" else value
                itemListener?.itemConditionvalueChange(
                    indicatordefine.indicatorid,
                    result,
                    mKey,
                    indicatordefine.indicatorvaluetype == 2
                )
            }
        }
        // The watcher is attached last, so no setText call in this bind reaches the parent; it is
        // kept on the holder so the next bind can remove it.
        holder.resultWatcher = watcher
        holder.tvResult.addTextChangedListener(watcher)
    }

    // Compares the field's current text with the target and shows a check or close icon. It stores
    // the normalized value and flag in the ObjectItem for mKey and refreshes the status label
    // through isChange. It returns "1" for pass, "0" for fail and "" when there is no input.
    fun checkResult(
        value: String,
        holder: RuleValidatorChildAdapterVH,
        position: Int
    ): String {
        val indicatordefine = mList[position]
        var replace = holder.tvResult.text.toString().trim().replace("%","")
        // Any yes/no text other than 是 or 否, such as "--", becomes empty, so no flag is set.
        if (indicatordefine.indicatorvaluetype == 2) {
            if ( "是" == replace) {
                replace = "1"
            } else if ( "否" == replace) {
                replace = "0"
            }else replace = ""
        }
        // 百分号处理
        if (indicatordefine.decimalformat == "2") {
            // Percent text is turned back into a fraction before comparing, so "85" becomes "0.85"
            // against a target stored as "0.8".
            if (!TextUtils.isEmpty(replace) && replace != "--") {
                replace = RuleValidatorCalculate.divideString(replace)
            }
        }
        if (replace == "--") {
            replace = ""
        }
        var conditionValue = ""
        // The three operator keys are checked separately; a key that matches none of them leaves
        // conditionValue empty.
        if (indicatordefine.operator.key == "ge") { // 大于等于
            conditionValue = if (SafeParser.safeToFloat(replace) >= SafeParser.safeToFloat(value)) {
                "1"
            } else {
                "0"
            }
        }
        if (indicatordefine.operator.key == "gt") {// 大于
            conditionValue = if (SafeParser.safeToFloat(replace) > SafeParser.safeToFloat(value)) {
                "1"
            } else {
                "0"
            }
        }
        if (indicatordefine.operator.key == "eq") {// 等于
            conditionValue = if (SafeParser.safeToFloat(replace) == SafeParser.safeToFloat(value)) {
                "1"
            } else {
                "0"
            }
        }
        // No input overrides any comparison, so an empty field shows no icon and never counts as
        // failing.
        if (replace == "--" || TextUtils.isEmpty(replace)) {
            conditionValue = ""
        }
        if (conditionValue == "1") {
            val bitmap = IconDataManager.getIcon(
                holder.itemView.context,
                "checkmark",
                Color.parseColor("#09AA57"),
                18
            )
            holder.iv.setImageBitmap(bitmap)
        } else if (conditionValue == "0") {
            val bitmap = IconDataManager.getIcon(
                holder.itemView.context,
                "close",
                Color.parseColor("#F43F4F"),
                18
            )
            holder.iv.setImageBitmap(bitmap)
        } else {
            holder.iv.setImageBitmap(null)
        }

        // The stored value is the normalized form: a fraction for percentages, "1" or "0" for
        // yes/no, and "" for no input. It overwrites whatever the parent stored earlier.
        val objectItem = mObjectList.find { it.objectkey == mKey }
        if (objectItem != null) {
            // A new ObjectValue is added when the list has no entry with this indicatorid.
            if (objectItem.mValueList.isNotEmpty()){
                val item = objectItem.mValueList.find {
                    it.indicatorid == indicatordefine.indicatorid
                }
                if (item != null) {
                    item.mConditionvalue = conditionValue
                    item.value = replace
                } else objectItem.mValueList.add(
                    ObjectValue(
                        indicatordefine.indicatorid,
                        "",
                        replace,
                        conditionValue
                    )
                )
            }else   objectItem.mValueList.add(
                ObjectValue(
                    indicatordefine.indicatorid,
                    "",
                    replace,
                    conditionValue
                )
            )
        }
        isChange(
            indicatordefine, holder
        )
        return conditionValue
    }

    // Looks for this indicator's entry whose value still equals oriValue once both are parsed and
    // passed through formatClean, so "0.80" and "0.8" count as equal. It returns true when no such
    // entry exists, meaning the value changed or there is no entry.
    fun isChange(
        indicatordefine: Indicatordefine,
        holder: RuleValidatorChildAdapterVH,
    ): Boolean {
        val objectItem = mObjectList.find { it.objectkey == mKey }

        val item = objectItem?.mValueList?.find {
            it.indicatorid == indicatordefine.indicatorid
            && SafeParser.safeToFloat(it.oriValue).formatClean()==SafeParser.safeToFloat(it.value).formatClean()
        }

        // Changed or missing: the status reads actual result, coloured text3 for inputmode "0" and
        // orange for every other mode.
        if (item == null) {
            if (indicatordefine.inputmode == "0") {
                holder.tvResultStatus.setTextColor(holder.itemView.context.getColor(R.color.text3))
            } else {
                holder.tvResultStatus.setTextColor(holder.itemView.context.getColor(R.color.orange))
            }
            if (holder.tvResult.isEnabled) {
                holder.tvResultStatus.text = "实际结果  "
            } else {
                holder.tvResultStatus.text = "实际结果: "

            }
        } else {
            // Yes/no entries are compared again as raw strings, so oriValue "1.0" against value
            // "1" passes the format check but still counts as changed here.
            if (indicatordefine.indicatorvaluetype == 2) {
                if (item.oriValue != item.value){
                    if (indicatordefine.inputmode == "0") {
                        holder.tvResultStatus.setTextColor(holder.itemView.context.getColor(R.color.text3))
                    } else {
                        holder.tvResultStatus.setTextColor(holder.itemView.context.getColor(R.color.orange))
                    }
                    holder.tvResultStatus.text = "实际结果  "
                }else{
                    holder.tvResultStatus.setTextColor(holder.itemView.context.getColor(R.color.text3))
                    holder.tvResultStatus.text = "识别结果  "
                }
            } else {
                holder.tvResultStatus.setTextColor(holder.itemView.context.getColor(R.color.text3))
                holder.tvResultStatus.text = "识别结果  "
            }
            // Manual-entry rows (inputmode "0") always read actual result, even when unchanged.
            if (indicatordefine.inputmode == "0") {
                holder.tvResultStatus.text = "实际结果  "
            }
        }
        return item == null
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    fun setItemClickListener(listener: ItemCallBackListener) {
        itemListener = listener
    }

    // Non-numeric text gives ""; otherwise the number times 100 is formatted with decimalDigits
    // places in the default locale, so "0.1234" with 1 gives "12.3%".
    fun toPercent(str: String, decimalDigits: Int = 2): String {
        return str.toDoubleOrNull()?.let {
            val percent = it * 100
            // 使用 %.2f 中的 2 替换为 decimalDigits，*100 表示将小数转换为百分数（例如 0.5 -> 50.00%）
            String.format("%.${decimalDigits}f%%", percent)
        } ?: ""
    }


    // Inner, so it can reach adapter state; resultWatcher remembers the watcher attached by the
    // last bind so the next bind can detach it.
    inner class RuleValidatorChildAdapterVH(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        var tvIndicator: TextView
        var tvValue: TextView
        var tvUnit: TextView
        var iv: ImageView
        var tvResultStatus: TextView
        var layoutResult: LinearLayout
        var tvResult: EditText
        var tvPercent: TextView
        var tv_result_rule: TextView
        var iv_result_rule: ImageView
        var resultWatcher: TextWatcher? = null
        init {
            tvIndicator = itemView.findViewById(R.id.tv_indicator_name_rule_item)
            tvValue = itemView.findViewById(R.id.tv_indicator_value_rule_item)
            tvUnit = itemView.findViewById(R.id.tv_indicator_unit_rule_item)
            iv = itemView.findViewById(R.id.iv_indicatordefine_item)
            tvResultStatus = itemView.findViewById(R.id.tv_indicator_result_status_rule_item)
            layoutResult = itemView.findViewById(R.id.layout_rule_result)
            tvResult = itemView.findViewById(R.id.tv_indicator_result_rule_item)
            tvPercent = itemView.findViewById(R.id.tv_indicator_result_status_rule_item_percent)
            tv_result_rule = itemView.findViewById(R.id.tv_result_rule)
            iv_result_rule = itemView.findViewById(R.id.iv_result_rule)

        }
    }

    interface DialogCallback {
        fun callback(value: String)
    }

    // A new dialog is built on each tap with index 0 (是) preselected, and the chosen option's text
    // is passed to the callback; delete and dismiss do nothing.
    private fun showMenu(context: Context, callback: DialogCallback) {
        var dropDownListDialog = DropDownListDialog(context)
        dropDownListDialog.dataSource = optionValues.map { it.text }
        dropDownListDialog.canCleanable = false
        dropDownListDialog.setDefaultSelected(0)
        dropDownListDialog.delegate = (object : DropDownListDialogDelegate {
            override fun onConfirm(index: Int) {
                val value = optionValues.safeGet(index)
                callback.callback(value?.text!!)
            }

            override fun onDelete() {

            }

            override fun onDismiss(fromUser: Boolean) {

            }

        })
        dropDownListDialog.show()
    }
}
