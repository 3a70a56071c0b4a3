/*
 * A two-field numeric range input for a form: the start field holds the minimum and the end field
 * the maximum. Each field reports its edits to the value-change listener, tagged "min" or "max".
 * Construction inflates the layout, binds the views and gives each field a TextInputCallback, then
 * applies the size and background for the current mode. When a field's edit ends without focus,
 * its text is trimmed, a bare trailing point is dropped and formatText adds grouping and cuts
 * fraction digits before the blur callback runs. While the field is focused, cleanText strips
 * commas and trailing zeros, and the result is written back with the callback detached. The
 * read-only and validation states drive the hint, the error text and the background fill.
 */
package com.ixrenix.quarora.widget.form

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.FormBaseEditText
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import com.ixrenix.apaas.widget.view.input.TextInputMode
import com.ixrenix.quarora.widget_master.R
import java.text.DecimalFormat

/**
 * Two FormBaseEditText fields share one background row, and every styling setter below applies to
 * both fields alike so they stay visually identical.
 */
class NumberInputRangeInputView(context: Context, uiMode: String, model: ViewBean) :
    FormBaseConstraintLayout(context, uiMode, 0, model),
    FormViewBehavior<String> {

    private lateinit var numberInputRangeRoot: ConstraintLayout
    private lateinit var bgLayout: LinearLayout
    private lateinit var edtContentStart: FormBaseEditText
    private lateinit var edtContentEnd: FormBaseEditText

    private lateinit var textUnit: TextView
    private var require: Boolean = false
    private var title: String? = null
    private var hint: String? = null
    private var readonly: Boolean = false

    private var minus: String = "1"
    /**
     * formatText cuts the fraction only when this value lies between 1 and the fraction length, so
     * 0, or a value larger than the length, keeps every digit.
     */
    private var decimalDigits: Int? = MAX_VALUE
    private var upperLimit: String = ""
    private var lowerLimit: String = ""
    /**
     * "1" turns on comma grouping in formatText and in the focus listeners; any other value leaves
     * digits ungrouped.
     */
    private var thousandsSeparators: String = "1"
    private var unit: String = ""
    private var maxLength: Int = 0
    private var inputMode: TextInputMode = TextInputMode.String
    private var valueChangeListener: OnNumberInputRangeChangeListener? = null
    private var viewObservable: ViewObservable? = null
    private var onBlurCallback: OnBlurCallback? = null

    private var filters: List<InputFilter>? = null
    private var numberFormat: DecimalFormat = DecimalFormat("#.00")


    /**
     * This must run before anything touches the lateinit fields, which is why the init block calls
     * it first. Both fields get a signed decimal number keyboard, and each gets its own callback
     * so edits can be told apart as min or max.
     */
    private fun initView() {
        bgLayout = findViewById(R.id.layout_input_area)
        numberInputRangeRoot = findViewById(R.id.numberinputrange_root)
        edtContentStart = findViewById(R.id.formview_numberrange_content)
        edtContentEnd = findViewById(R.id.formview_numberrange_content1)
        textUnit = findViewById(R.id.number_unit)

        edtContentStart.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL
        edtContentEnd.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_SIGNED or InputType.TYPE_NUMBER_FLAG_DECIMAL

        edtContentStart.setCallback(startCallBack)
        edtContentEnd.setCallback(endCallBack)
    }


    private fun setInputMode(inputMode: TextInputMode) {
        TextInputMode.change(inputMode, edtContentStart)
        TextInputMode.change(inputMode, edtContentEnd)
    }


    fun setTitle(title: String) {
        this.title = title
        super.setTitleText(title)
    }

    fun setTextColor(color: Int) {
        edtContentStart.setTextColor(color)
        edtContentEnd.setTextColor(color)
    }

    fun setTextSize(textSize: Float) {
        edtContentStart.textSize = textSize
        edtContentEnd.textSize = textSize
    }

    /**
     * Only the exact value "bold" does anything; other values leave the paint as it is, so an
     * earlier bold setting is never undone here.
     */
    fun setTextWeight(fontWeight: String) {
        if (TextUtils.isEmpty(fontWeight)) return
        if (fontWeight == "bold") {
            edtContentStart.paint.isFakeBoldText = true
            edtContentEnd.paint.isFakeBoldText = true
        }
    }


    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.layout_numberrange_view, this, false)
    }


    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Compact mode shrinks the root and the background row to wrap their content at 24dp tall.
     * Plain and unknown modes use 36dp. Free mode uses 36dp and also calls cancelBgPadding and
     * cancelBg.
     */
    private fun relayout() {
        fullContentView()
        modeDrawable()

        when (getMode()) {
            "compact" -> {
                numberInputRangeRoot.updateLayoutParams {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                bgLayout.updateLayoutParams {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                resetLayoutHeight(24F)
            }
            "plain" -> {
                resetLayoutHeight(36F)
            }
            "free" -> {
                resetLayoutHeight(36F)
                cancelBgPadding()
                cancelBg()
            }
            else -> {
                resetLayoutHeight(36F)
            }
        }
    }

    // Takes the content's layout params, changes their height and applies them to this view
    private fun resetLayoutHeight(height: Float) {
        val params = getLayoutContent().layoutParams
        params.height = DisplayUtil.dp2px(height)
        this.layoutParams = params
    }

    /**
     * Compact mode has no row background and widens the split view to 24dp. Other modes draw a
     * rounded 8dp box with a 1dp bg3 border, filled bg2 when read-only, white in free mode and
     * transparent otherwise. setReadonly calls this again so the fill follows the read-only state.
     */
    private fun modeDrawable() {
        val isCompact = getMode() == "compact"
        if (isCompact) {
            bgLayout.background = null
            val splitLine = findViewById<TextView>(R.id.ic_number_range_split)
            splitLine.updateLayoutParams {
                width = DisplayUtil.dp2px(24F)
            }

        } else {
            val isFree = getMode() == "free"
            bgLayout.background =
                GradientDrawable().apply {
                    cornerRadius = DisplayUtil.dp2px(8F).toFloat()
                    setStroke(DisplayUtil.dp2px(1F), context.getColor(R.color.bg3))
                    setColor(
                        if (isReadOnly()) context.getColor(R.color.bg2) else
                            if (getMode() == "free") Color.WHITE else Color.TRANSPARENT
                    )
                }
        }
    }

    fun setRequire(require: Boolean) {
        this.require = require
        super.setViewRequire(require)
    }

    /**
     * Sets both label parts together; a null title is shown as an empty string.
     */
    private fun setLabel(require: Boolean, title: String?) {
        this.title = title
        this.require = require
        super.setTitleText(title ?: "")
        super.setViewRequire(require)
    }

    fun setPlaceHolder(hint: String) {
        // A blank hint, including one of only whitespace, is replaced by the translated default
        // prompt.
        this.hint = if (hint.isBlank()) translate("请输入") else hint
        this.setHint()
    }

    /**
     * Read-only fields show no hint, so this must run again whenever readonly changes, as
     * setReadonly does.
     */
    private fun setHint() {
        edtContentStart.hint = if (readonly) "" else hint
        edtContentEnd.hint = if (readonly) "" else hint
        edtContentStart.setHintTextColor(context.getColor(R.color.text4))
        edtContentEnd.setHintTextColor(context.getColor(R.color.text4))
    }

    fun setMinus(minus: String) {
        this.minus = minus;
    }

    /**
     * Builds a pattern with a fixed count of fraction zeros: 2 gives "0.00" and 0 gives "#". A
     * negative count makes repeat throw IllegalArgumentException. The same count also drives the
     * truncation in formatText.
     */
    fun setDecimalDigits(decimalDigits: Int) {
        this.decimalDigits = decimalDigits
        numberFormat = if (decimalDigits == 0) {
            DecimalFormat("#")
        } else {
            val format = "0.${"0".repeat(decimalDigits)}"
            DecimalFormat(format)
        }
    }

    fun setUpperLimit(upperLimit: String) {
        this.upperLimit = upperLimit;
    }

    fun setLowerLimit(lowerLimit: String) {
        this.lowerLimit = lowerLimit;
    }

    fun setThousandsSeparators(thousandsSeparators: String) {
        this.thousandsSeparators = thousandsSeparators;
    }

    /**
     * An empty unit hides the label entirely instead of showing an empty view.
     */
    fun setUnit(unit: String) {
        this.unit = unit;
        when (unit.length) {
            0 -> {
                textUnit.visibility = View.GONE
            }
            else -> {
                textUnit.visibility = View.VISIBLE
                textUnit.text = unit
            }
        }
    }

    fun setMaxLength(maxLength: Int) {
        this.maxLength = maxLength
        edtContentStart.setMaxLength(maxLength)
        edtContentEnd.setMaxLength(maxLength)
    }

    fun setOnValueChangeListener(valueChangeListener: OnNumberInputRangeChangeListener) {
        this.valueChangeListener = valueChangeListener
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
        edtContentStart.setViewObservable(viewObservable)
        edtContentEnd.setViewObservable(viewObservable)
    }

    fun setOnBlurCallback(onBlurCallback: OnBlurCallback) {
        this.onBlurCallback = onBlurCallback
    }

    override fun getView(): View = this

    /**
     * Note the argument order: the first argument goes to the end field and the second to the
     * start field. The caret moves to the end of the text only in a field that has focus.
     */
    fun setText(maxValue: String?, minValue: String?) {
        edtContentStart.setText(minValue)
        if (edtContentStart.isFocused) {
            edtContentStart.setSelection(minValue?.length ?: 0)
        }
        edtContentEnd.setText(maxValue)
        if (edtContentEnd.isFocused) {
            edtContentEnd.setSelection(maxValue?.length ?: 0)
        }
    }

    override fun refresh(data: FormViewData<String>) {

    }

    /**
     * The error line is shown only for an illegal value in an editable view, and the message is
     * set even when the line stays hidden. Showing or hiding the line changes the view's height,
     * so the observable is told.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String) {
        getErrorTextView().visibility = if (!isLegal && !readonly) View.VISIBLE else View.GONE
        getErrorTextView().text = msg
        viewObservable?.onViewHeightChange()
    }

    /**
     * The order matters. The flag is stored before setHint so that hints get cleared, the error is
     * hidden through refreshViewAfterValidate, and modeDrawable runs last to switch the fill to
     * bg2.
     */
    override fun setReadonly(readonly: Boolean) {
        this.readonly = readonly
        super.setReadOnly(readonly)
        edtContentStart.setReadonly(readonly)
        edtContentEnd.setReadonly(readonly)
        edtContentStart.isEnabled = !readonly
        edtContentEnd.isEnabled = !readonly
        setHint()
        if (readonly) {
            refreshViewAfterValidate(true, "")
        }
        modeDrawable()
    }

    /**
     * Reapplies the label with the stored title. When the field is not required and at least one
     * field is empty, any error line is hidden; otherwise the current error visibility is left
     * alone.
     */
    override fun setRequired(require: Boolean) {
        this.require = require
        this.setLabel(require, title)
        val isEmptyStart = edtContentStart.text?.let { edtContentStart.text.toString() } ?: ""
        val isEmptyEnd = edtContentEnd.text?.let { edtContentEnd.text.toString() } ?: ""
        if (!require && (TextUtils.isEmpty(isEmptyStart) || TextUtils.isEmpty(isEmptyEnd))) {
            getErrorTextView().visibility = View.GONE
        }
    }

    /**
     * Replaces each field's whole filter array with a fresh array built from the list.
     */
    fun setFilters(filters: List<InputFilter>) {
        this.filters = filters
        edtContentStart.filters = filters.toTypedArray()
        edtContentEnd.filters = filters.toTypedArray()
    }

    private val startCallBack = object : TextInputCallback {
        // Fires on each text change of the start field, tagged "min" with false as the third
        // argument.
        override fun textDidChange(text: String?) {
            valueChangeListener?.onValueChange(text, "min", false)
        }

        // Trims the start field, writes the result back and puts the caret at its end. With
        // isFocus false the text is finalized: a bare trailing point is dropped, formatText is
        // applied and the blur callback runs. With isFocus true the text is normalized by
        // cleanText and written back without re-entering this callback.
        override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
            val sourceText = edtContentStart.text.toString()
            // trim leading and trailing characters up to ' '
            var start = 0
            var end = sourceText.length - 1
            var startTrim = false
            var endTrim = false
            while (start <= end) {
                var c = sourceText[if (startTrim) end else start]
                val trimCondition = (c.toInt() <= ' '.code)
                if (!startTrim) {
                    if (trimCondition) {
                        start++
                    } else startTrim = true
                } else {
                    if (trimCondition) end-- else endTrim = true
                }
                if (startTrim && endTrim) {
                    break
                }
            }
            // For "  12.5 ", start stops at 2 and end at 5, giving "12.5". An empty or all-blank
            // text gives "" because start passes end.
            val text = sourceText.subSequence(start, end + 1).toString()
            edtContentStart.setText(text)
            edtContentStart.setSelection(text.length)
            if (!isFocus) {
                var result = text
                // For example, "12." becomes "12" here, because formatText would otherwise keep
                // the point and return "12.".
                if (isExceptionalCase(text)) result = text.substring(0, text.indexOf("."))
                edtContentStart.setText(formatText(result))
                onBlurCallback?.exeOnBlurEvent()
            } else {
                // For example, "1,234.500" becomes "1234.5", so the user edits a plain number
                // while focused.
                refreshStartContentText(cleanText(text))
            }
        }
    }

    /**
     * Focus listener for the start field: it trims the text and, on losing focus with grouping on,
     * applies formatText. Unlike the blur callback, it does not first drop a bare trailing point
     * and does not run the blur callback.
     */
    private val onStartFCListener =
        View.OnFocusChangeListener { _, hasFocus ->
            val sourceText = edtContentStart.text.toString()
            var start = 0
            var end = sourceText.length - 1
            var startTrim = false
            var endTrim = false
            while (start <= end) {
                var c = sourceText[if (startTrim) end else start]
                val trimCondition = (c.toInt() <= ' '.code)
                if (!startTrim) {
                    if (trimCondition) {
                        start++
                    } else startTrim = true
                } else {
                    if (trimCondition) end-- else endTrim = true
                }
                if (startTrim && endTrim) {
                    break
                }
            }
            val text = sourceText.subSequence(start, end + 1).toString()
            edtContentStart.setText(text)
            edtContentStart.setSelection(text.length)
            if (!hasFocus) {
                if (thousandsSeparators == null || thousandsSeparators == "1") {
                    edtContentStart.setText(formatText(text))
                }
            }
        }

    // true when the text ends with a bare decimal point
    private fun isExceptionalCase(text: String): Boolean {
        var exceptionalCase: Boolean = false
        if (!text.isBlank() && text.contains(".")) {
            // "12." gives "." and so true; "1.2." gives ".2." from the first point, so false.
            val substring = text.substring(text.indexOf("."), text.length)
            exceptionalCase = substring == "."
        }
        return exceptionalCase
    }

    private val endCallBack = object : TextInputCallback {
        // Fires on each text change of the end field, tagged "max" with false as the third
        // argument.
        override fun textDidChange(text: String?) {
            valueChangeListener?.onValueChange(text, "max", false)
        }

        // Same steps as startCallBack.textInputDidEndEdit, applied to the end field and
        // refreshEndContentText.
        override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
            val sourceText = edtContentEnd.text.toString()
            var start = 0
            var end = sourceText.length - 1
            var startTrim = false
            var endTrim = false
            while (start <= end) {
                var c = sourceText[if (startTrim) end else start]
                val trimCondition = (c.toInt() <= ' '.code)
                if (!startTrim) {
                    if (trimCondition) {
                        start++
                    } else startTrim = true
                } else {
                    if (trimCondition) end-- else endTrim = true
                }
                if (startTrim && endTrim) {
                    break
                }
            }
            val text = sourceText.subSequence(start, end + 1).toString()
            edtContentEnd.setText(text)
            edtContentEnd.setSelection(text.length)
            if (!isFocus) {
                var result = text
                if (isExceptionalCase(text)) result = text.substring(0, text.indexOf("."))
                edtContentEnd.setText(formatText(result))
                onBlurCallback?.exeOnBlurEvent()
            } else {
                refreshEndContentText(cleanText(text))
            }
        }
    }

    /**
     * Same steps as onStartFCListener, applied to the end field.
     */
    private val onEndFCListener = View.OnFocusChangeListener { _, hasFocus ->
        val sourceText = edtContentEnd.text.toString()
        var start = 0
        var end = sourceText.length - 1
        var startTrim = false
        var endTrim = false
        while (start <= end) {
            var c = sourceText[if (startTrim) end else start]
            val trimCondition = (c.toInt() <= ' '.code)
            if (!startTrim) {
                if (trimCondition) {
                    start++
                } else startTrim = true
            } else {
                if (trimCondition) end-- else endTrim = true
            }
            if (startTrim && endTrim) {
                break
            }
        }
        val text = sourceText.subSequence(start, end + 1).toString()
        edtContentEnd.setText(text)
        edtContentEnd.setSelection(text.length)
        if (!hasFocus) {
            if (thousandsSeparators == null || thousandsSeparators == "1") {
                edtContentEnd.setText(formatText(text))
            }
        }
    }

    /**
     * This must stay below startCallBack and endCallBack. Initializers and init blocks run in source
     * order, so placing it higher would pass the callbacks to setCallback before they are
     * assigned. initView must also run before relayout, because relayout reads the lateinit views.
     */
    init {
        initView()
        relayout()
    }


    /**
     * Returns "" for empty input and "NAN" when the comma-free text is not a number. Fraction
     * digits are cut, not rounded, and only when decimalDigits lies between 1 and the fraction
     * length. Example with 2 digits and grouping on: "-1234567.891" splits into the sign, the
     * integer "1234567" and the fraction ".89", giving "-1,234,567.89".
     */
    private fun formatText(str: String?): String {
        if(TextUtils.isEmpty(str)) return ""
        var inputString = (str?:"").replace(",","")
        if (!isSafeText(inputString)) return "NAN"
        var isNegative = false
        if (inputString!!.startsWith("-")) {
            isNegative = true
            inputString = inputString.substring(1)
        }
        var decimalPart: String? = null
        if (inputString!!.indexOf(".") != -1) {
            decimalPart = inputString.substring(inputString.indexOf("."))
            decimalPart = decimalPart.replace(".", "")
            val rangeIntRange = IntRange(1, decimalPart.length)
            // With decimalDigits at 0 or at its default, this check fails and the fraction stays
            // bare, without its point. The append below adds the point back, so "3.14" keeps
            // ".14".
            if (decimalDigits != null && rangeIntRange.contains(decimalDigits!!)) {
                decimalPart = decimalPart.substring(0, decimalDigits!!)
                decimalPart = ".$decimalPart"
            }
            inputString = inputString.substring(0, inputString.indexOf("."))
        }
        val buffer = StringBuilder(inputString)
        if ("1" == thousandsSeparators) {
            // insert a separator after every three digits, counted from the right
            var i = 3
            // Reversing makes the insert positions count from the right: "7654321" gets commas at
            // 3 and 7, giving "765,432,1", which reverses to "1,234,567".
            buffer.reverse()
            while (i < buffer.length) {
                buffer.insert(i, ',')
                i += 4
            }
            buffer.reverse()
        }
        // The sign was removed earlier so that it is not counted as a digit when grouping.
        if (isNegative) {
            buffer.insert(0, '-')
        }
        if (decimalPart != null) {
            buffer.append(if (decimalPart.indexOf(".") == -1) ".$decimalPart" else decimalPart)
        }
        return buffer.toString()
    }

    private fun isSafeText(text: String): Boolean {
        return try {
            text.toDouble()
            true
        } catch (e: Exception) {
            false
        }
    }

    private fun refreshStartContentText(text: String?) {
        // The callback is cleared before setText and put back afterwards, so this write is not
        // routed to startCallBack.
        edtContentStart.setCallback(null)
        edtContentStart.setText(text)
        if (edtContentStart.isFocused)
            edtContentStart.setSelection(text?.length ?: 0)
        edtContentStart.setCallback(startCallBack)
    }

    private fun refreshEndContentText(text: String?) {
        // Same as refreshStartContentText, for the end field and endCallBack.
        edtContentEnd.setCallback(null)
        edtContentEnd.setText(text)
        if (edtContentEnd.isFocused)
            edtContentEnd.setSelection(text?.length ?: 0)
        edtContentEnd.setCallback(endCallBack)
    }

    // removes separators and trailing zeros of the decimal part
    private fun cleanText(text: String?): String {
        // For example, "1,200.500" splits into "1200" and "500", the zeros trim to "5" and the
        // result is "1200.5"; "3.000" gives "3". Text with no point, or with an empty fraction
        // such as "5.", comes back with only its commas removed.
        if(TextUtils.isEmpty(text)) return ""
        val cleanString = (text?:"").replace(",", "")
        val split = cleanString.split(".")
        var decimalPart = split.last()
        return if(split.size == 2 && decimalPart.isNotEmpty()) {
            while (decimalPart.isNotEmpty() && decimalPart[decimalPart.length - 1] == '0')
                decimalPart = decimalPart.substring(0, decimalPart.length - 1)
            if (decimalPart == "0") decimalPart = ""
            split.first() + if (decimalPart.isNotEmpty()) ".$decimalPart" else decimalPart
        } else cleanString
    }



    /**
     * Runs after a field's text is formatted on blur by startCallBack or endCallBack.
     */
    interface OnBlurCallback {
        fun exeOnBlurEvent()
    }

    companion object {
        private const val MAX_VALUE = 65535
        private const val DefaultValue_MaxLength = 100
    }

}
