/*
 * Provides a numeric form input: an edit text with an optional unit label, optional add and minus
 * buttons, rounding to decimalDigits and optional thousands separators. Values arrive through
 * refresh and through typing. When editing ends, textCallback normalizes the text by trimming it,
 * dropping a trailing dot and removing leading zeros. formatText builds the displayed string, and
 * cleanData strips commas and trailing fraction zeros before parsing or reformatting. The buttons
 * step by addCount within lowerLimit and upperLimit and report the new value to callback, and
 * programmatic writes go through setTextWithoutResponse so textCallback does not handle them. The
 * mode string (compact, plain or free) drives sizes, background and button visibility in relayout
 * and modeDrawable, which setReadonly and the canAdd setter re-run.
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
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.photolib.util.setOnSafeClickListener
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import com.ixrenix.apaas.widget.view.FormBaseEditText
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import com.ixrenix.quarora.widget_master.R
import java.math.BigDecimal
import java.text.DecimalFormat

/**
 * number类型的组件
 */

class FormNumberView(context: Context, mode: String?, orientation: Int?, model: ViewBean) :
    FormBaseConstraintLayout(context, mode, orientation, model), FormViewBehavior<String> {

    private var addButton: ImageView? = null
    private var deleteButton: ImageView? = null
    private var bgLayout: LinearLayout? = null
    private var unitTextView: TextView? = null
    /**
     * Read only by formatText, so changing it affects text written after the next refresh or edit
     * end, not what is already shown.
     */
    var isThousandSeparators = false
    /**
     * External listener: textCallback forwards every text change and edit end to it, and the step
     * buttons report their new value to it directly.
     */
    var callback: TextInputCallback? = null
    private var contentTextView: FormBaseEditText? = null
    /**
     * Internal listener attached to contentTextView; setTextWithoutResponse detaches and
     * reattaches it around programmatic writes.
     */
    private var textCallback: TextInputCallback? = null

    //是否允许输入负数
    var canInputMinus = true

    //是否显示加减按钮
    var canAdd = false
        set(value) {
            field = value
            // In compact mode the buttons stay hidden whatever the value is; modeDrawable below
            // hides them there again as well.
            if (mode != "compact") {
                addButton?.visibility = if (value) VISIBLE else GONE
                deleteButton?.visibility = if (value) VISIBLE else GONE
            } else {
                addButton?.visibility = GONE
                deleteButton?.visibility = GONE

            }
            // With buttons shown the text is centred between them; otherwise textAlign applies, so
            // a textAlign set later only takes effect when canAdd is assigned again.
            if (value) {
                contentTextView?.textAlignment = View.TEXT_ALIGNMENT_CENTER
            } else {
                contentTextView?.textAlignment =
                    convertToTextAlign(textAlign, View.TEXT_ALIGNMENT_VIEW_START)
            }
            // Re-run because plain mode draws its bordered background only while canAdd is true.
            modeDrawable()
        }

    var viewObservable: ViewObservable? = null

    //自增/自减的统一值
    var addCount = 1.0

    //数额小数位数
    var decimalDigits: Int = 0xFFFF
        set(digits) {
            var reality = digits
            // Negative values become 0 and the 0xFFFF sentinel becomes 2, so after any assignment
            // the field is never 0xFFFF; only the initial default keeps it, which formatText
            // treats as no rounding.
            if (reality < 0) {
                reality = 0
            } else if (reality == 0xFFFF) {
                reality = 2
            }
            field = reality
            // Reads the field just stored, so 3 gives the pattern "0.000"; this format is used
            // only by the step buttons.
            numberFormat = if (reality == 0) DecimalFormat("#")
            else DecimalFormat("0." + "0".repeat(decimalDigits))
        }

    //数额下限
    var lowerLimit = Double.NEGATIVE_INFINITY

    //数额上限
    var upperLimit = Double.POSITIVE_INFINITY

    //文字对齐方向 left/center/right
    var textAlign: String? = null

    /**
     * Kept so setReadonly can restore the hint when the control is editable and empty.
     */
    private var placeholder: String? = null

    /**
     * Matches the 2-digit default until decimalDigits is first assigned.
     */
    private var numberFormat = DecimalFormat("0.00")

    init {
        // Runs after the property initializers above; textAlign is still null here, so alignment
        // starts as view-start.
        relayout()
    }

    /**
     * Inflates the layout without attaching it, wires textCallback and both step buttons, and
     * limits input to digits, a decimal point and a sign.
     */
    override fun initContentView(context: Context): View {
        textCallback = object : TextInputCallback {
            override fun textDidChange(text: String?) {
                // Buttons are re-dimmed only when they are in use, then the raw text is forwarded.
                if (canAdd) {
                    setClickBtnEnable()
                }
                callback?.textDidChange(text)
            }

            override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
                try {
                    val inputStr = contentTextView?.text.toString()

                    // Trims leading and trailing characters at or below space: "  12.5 " ends with
                    // start 2 and end 5, giving "12.5"; all-blank input leaves start past end and
                    // yields "".
                    var start = 0
                    var end = inputStr.length - 1
                    var isFirst = false
                    while (start <= end) {
                        if (!isFirst) {
                            if (inputStr[start] <= ' ') {
                                start++
                                continue //第一次进入，调整开始指针，结束下一个轮询
                            }
                            isFirst = true
                        }
                        if (inputStr[end] <= ' ') { //满足条件才会进入这里，否则下次轮询重定义
                            end--
                        } else {
                            break
                        }
                    }
                    var currentText = inputStr.subSequence(start, end + 1).toString()

                    // Written with textCallback still attached, unlike setTextWithoutResponse; the
                    // caret moves to the end.
                    contentTextView?.setText(currentText)
                    contentTextView?.setSelection(currentText.length)
                    // On focus loss the text is normalized in steps: "12." becomes "12", leading
                    // zeros go ("007" to "7", "00.5" to "0.5"), then formatText rounds and groups.
                    // While focused only commas and trailing fraction zeros are removed, taken
                    // from the text argument rather than the trimmed editor text.
                    if (!isFocus) {
                        //未聚焦，需要把数据格式化保存
                        currentText = if (isExceptionalCase(currentText)) {
                            currentText.substringBefore(".")
                        } else {
                            currentText
                        }
                        currentText = if (isIllegal(currentText)) {
                            getLenStr(currentText)
                        } else {
                            currentText
                        }
                        setTextWithoutResponse(formatText(currentText))
                    } else {
                        //聚焦情况
                        setTextWithoutResponse(cleanData(text))
                    }
                    // The listener receives the text argument as passed in, not the normalized
                    // value written above.
                    callback?.textInputDidEndEdit(text, isFocus)
                } catch (ex: IndexOutOfBoundsException) {
                    // Index errors from the substring and character reads are logged and the rest
                    // is skipped, so the listener is not notified in that case.
                    ex.printStackTraceAndLog()
                }
            }
        }
        val view = LayoutInflater.from(context).inflate(R.layout.layout_number_view, this, false)
        contentTextView = view.findViewById(R.id.number_content) as FormBaseEditText?
        contentTextView?.setCallback(textCallback)
        contentTextView?.inputType =
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL or InputType.TYPE_NUMBER_FLAG_SIGNED

        bgLayout = view.findViewById(R.id.layout_input_area)
        addButton = view.findViewById(R.id.number_add)
        deleteButton = view.findViewById(R.id.number_delete)
        unitTextView = view.findViewById(R.id.number_unit)
        addButton?.setOnSafeClickListener {
            if (!isReadOnly) {
                clickAddButton()
            }
        }
        deleteButton?.setOnSafeClickListener {
            if (!isReadOnly) {
                clickDeleteButton()
            }
        }
        return view
    }

    override fun refresh(data: FormViewData<String>?) {
        // While focused the value is shown raw with the caret at its end; otherwise it goes
        // through cleanData then formatText, e.g. "1234.500" with separators on shows "1,234.5".
        if (contentTextView?.isFocused == true) {//已获焦时不格式化
            setTextWithoutResponse(data?.value)
            contentTextView?.setSelection(data?.value?.length ?: 0)
            setClickBtnEnable()
            return
        }
        setTextWithoutResponse(formatText(cleanData(data?.value)))
        setClickBtnEnable()
    }

    companion object {

        /**
         * Same number as the decimalDigits "not set" sentinel, though the code compares against
         * the literal.
         */
        const val MAX_VALUE = 0xFFFF
    }

    override fun getView(): View {
        return this
    }

    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error is hidden for legal values and always in read-only mode; a null message shows
        // empty text.
        errorTextView.visibility = if (isLegal || isReadOnly) GONE else VISIBLE
        val msgString = msg ?: ""
        errorTextView.text = msgString.translate()
    }

    //是否必填
    override fun setRequired(isRequired: Boolean) {
        setViewRequire(isRequired)
        val context = contentTextView?.text
        val str = context?.toString() ?: ""
        // Making the field optional clears a shown error only when it is empty; a non-empty value
        // keeps its current error state.
        if (!isRequired && TextUtils.isEmpty(str)) {
            errorTextView.visibility = GONE
        }
    }

    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        // relayout fixes the compact editor at 24dp; read-only replaces that with width 0, no max
        // width and a 50dp minimum.
        if (mode == "compact" && isReadOnly) {
            contentTextView?.let { editText ->
                val params = editText.layoutParams
                params.width = 0
                editText.maxWidth = Int.MAX_VALUE
                editText.minWidth = DisplayUtil.dp2px(50f)
                editText.layoutParams = params
            }
        }
        // A hint is set only for empty text: none when read-only, else the translated placeholder
        // or a default prompt; setContentHint still suppresses it in compact mode.
        if (contentTextView?.text.isNullOrBlank()) {
            val text = when {
                isReadOnly -> ""
                !placeholder.isNullOrBlank() -> placeholder!!.translate()
                else -> "请输入".translate()
            }
            setContentHint(text)
        }
        contentTextView?.setTextColor(context.getColor(R.color.text1))

        contentTextView?.isEnabled = !readonly
        // Must follow the isReadOnly change, because the background fill and icon tint are picked
        // from it.
        modeDrawable()
        // Becoming read-only also clears any shown error.
        if (readonly) {
            refreshViewAfterValidate(true, "")
        }
    }

    //compact模式下不显示提示
    private fun setContentHint(text: String) {
        if (mode != "compact") {
            contentTextView?.hint = text
        } else {
            contentTextView?.hint = ""
        }
    }

    //标题
    fun setTitle(title: String) {
        setTitleText(title)
    }

    fun setPlaceholder(placeholder: String?) {
        this.placeholder = placeholder
        // Unlike the hint set in setReadonly, this one is not translated.
        val hint = if (TextUtils.isEmpty(placeholder)) "" else placeholder!!

        setContentHint(hint)
    }

    fun setFilters(filters: Array<InputFilter>) {
        contentTextView?.filters = filters
    }

    fun setUnit(unit: String?) {
        unitTextView?.text = unit
        unitTextView?.visibility = if (TextUtils.isEmpty(unit)) GONE else VISIBLE
    }

    fun setFontSize(size: Float) {
        var realSize = size
        // Non-positive sizes fall back to 14; the unit label always gets the same size as the
        // value.
        realSize = if (realSize > 0f) realSize else 14f
        contentTextView?.textSize = realSize
        unitTextView?.textSize = realSize
    }

    //region Mode Control
    private fun relayout() {
        isReadOnly = false
        // The per-mode heights below apply to bgLayout, the bordered input area.
        fullContentView()
        modeDrawable()
        contentTextView?.textAlignment =
            convertToTextAlign(textAlign, View.TEXT_ALIGNMENT_VIEW_START)

        when (mode) {
            "compact" -> {
                // Compact: the background wraps its content, the editor is fixed at 24dp wide and
                // the area is 24dp tall.
                val bgLayoutParams = bgLayout?.layoutParams
                bgLayoutParams?.width = ViewGroup.LayoutParams.WRAP_CONTENT
                bgLayout?.layoutParams = bgLayoutParams

                val params = contentTextView?.layoutParams
                params?.width = DisplayUtil.dp2px(24f)
                contentTextView?.maxWidth = DisplayUtil.dp2px(24f)
                contentTextView?.minWidth = DisplayUtil.dp2px(24f)
                contentTextView?.layoutParams = params

                resetLayoutHeight(24f)
            }
            "plain" -> resetLayoutHeight(36f)
            "free" -> {
                resetLayoutHeight(36f)
                cancelBgPadding()
                cancelBg()
            }
            else -> resetLayoutHeight(36f)
        }
    }

    private fun resetLayoutHeight(heightInDp: Float) {
        // Throws if bgLayout was not found in the inflated layout, unlike the ?. calls elsewhere.
        val params = bgLayout!!.layoutParams
        params.height = DisplayUtil.dp2px(heightInDp)
        bgLayout!!.layoutParams = params
    }

    private fun modeDrawable() {
        if (mode == "compact") {
            bgLayout?.background = null

            addButton?.visibility = GONE

            deleteButton?.visibility = GONE
        } else {
            // Free mode gives the editor 4dp start and end margins and keeps its top and bottom
            // margins; the cast requires the editor's parent to be a LinearLayout.
            if (mode == "free") {

                contentTextView?.let { editText ->
                    val padding = DisplayUtil.dp2px(4f)

                    val marginLayoutParams =
                        editText.layoutParams as LinearLayout.LayoutParams

                    val topMargin = marginLayoutParams.topMargin
                    val bottomMargin = marginLayoutParams.bottomMargin
                    marginLayoutParams.marginStart = padding
                    marginLayoutParams.topMargin = topMargin
                    marginLayoutParams.marginEnd = padding
                    marginLayoutParams.bottomMargin = bottomMargin

                    editText.layoutParams = marginLayoutParams
                }

            }

            // 8dp corners and a 1dp bg3 border; the fill is bg2 when read-only, white in free mode
            // and transparent otherwise.
            val drawable = GradientDrawable()

            drawable.cornerRadius = DisplayUtil.dp2px(8f).toFloat()
            drawable.setStroke(DisplayUtil.dp2px(1f), context.getColor(R.color.bg3))
            drawable.setColor(
                when {
                    isReadOnly -> context.getColor(R.color.bg2)
                    mode == "free" -> Color.WHITE
                    else -> Color.TRANSPARENT
                }
            )

            // Plain mode shows the border only around the step buttons; without them the
            // background is removed.
            if (mode == "plain" && !canAdd) {
                bgLayout?.background = null
            } else {

                bgLayout?.background = drawable
            }
        }
        // Icons are redrawn on every call so the read-only tint (text3) follows isReadOnly.
        setAddBtn(R.color.text2)
        setMinusBtn(R.color.text2)
    }

    /**
     * i is a color resource id, used only while editable.
     */
    private fun setAddBtn(i: Int) {
        addButton?.setImageBitmap(
            IconDataManager.getIconOrigin(
                context,
                "add-f",
                context.getColor(if (isReadOnly) R.color.text3 else i),
                18,
                false
            )
        )
    }

    private fun setMinusBtn(i: Int) {
        deleteButton?.setImageBitmap(
            IconDataManager.getIconOrigin(
                context,
                "minus-f",
                context.getColor(if (isReadOnly) R.color.text3 else i),
                18,
                false
            )
        )
    }

    /**
     * Maps left, center and right to view alignment constants; null or any other string returns
     * align unchanged.
     */
    private fun convertToTextAlign(textAlign: String?, align: Int) = when (textAlign ?: "") {
        "left" -> View.TEXT_ALIGNMENT_VIEW_START
        "center" -> View.TEXT_ALIGNMENT_CENTER
        "right" -> View.TEXT_ALIGNMENT_VIEW_END
        else -> {
            align
        }
    }
    //endregion

    // region  输入 加减 事件监听
    private fun setClickBtnEnable() {
        // Buttons are dimmed to 0.37 alpha, not disabled: upperLimit 10, value 9.5 and addCount 1
        // give 10.5 > 10, so add is dimmed. The click handlers repeat the check, and canInputMinus
        // is checked only on click.
        val currentText = this.contentTextView?.text?.toString()

        // cleanData removes commas so "1,234" parses as 1234.
        val currentCount = SafeParser.safeToDouble(cleanData(currentText))
        if ((currentCount + addCount) <= upperLimit) {
            addButton?.alpha = 1f
        } else {
            addButton?.alpha = 0.37f //按钮灰态
        }

        if (currentCount - addCount >= lowerLimit) {
            deleteButton?.alpha = 1f
        } else {
            deleteButton?.alpha = 0.37f
        }
    }

    /*
    加号按钮
     */
    private fun clickAddButton() {
        val currentText = this.contentTextView?.text?.toString()

        val currentCount = SafeParser.safeToDouble(cleanData(currentText))
        if (currentCount + addCount <= upperLimit) {
            // BigDecimal(double) keeps the double's exact binary value; numberFormat then rounds
            // it to decimalDigits places.
            val currentBig = BigDecimal(currentCount)
            val addBig = BigDecimal(addCount)

            val value = currentBig.add(addBig)

            // With 2 digits, 2.5 plus 1 formats to "3.50", cleanData trims it to "3.5" and
            // formatText adds separators; the listener below gets "3.50" instead.
            contentTextView?.setText(formatText(cleanData((numberFormat.format(value)))))
            setClickBtnEnable()

            hideInputMethod()

            callback?.textDidChange(numberFormat.format(value))

        }
    }

    // 减号按钮
    private fun clickDeleteButton() {
        val currentText = this.contentTextView?.text?.toString()

        val currentCount = SafeParser.safeToDouble(cleanData(currentText))
        if (currentCount - addCount >= lowerLimit) {
            // Even within lowerLimit, a result below zero is refused when negative input is
            // disabled.
            if (!canInputMinus && currentCount - addCount < 0) return

            val currentBig = BigDecimal(currentCount)
            val addBig = BigDecimal(addCount)
            val value = currentBig.subtract(addBig)

            contentTextView?.setText(formatText(cleanData((numberFormat.format(value)))))
            setClickBtnEnable()

            hideInputMethod()
            callback?.textDidChange(numberFormat.format(value))
        }
    }


    private fun hideInputMethod(){
        // Clearing focus also makes later refresh and setTextWithoutResponse calls skip their
        // focused-only branches; the as? cast tolerates a missing service.
        contentTextView?.clearFocus()

        val imm: InputMethodManager? =
            context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

        imm?.hideSoftInputFromWindow(contentTextView?.windowToken, 0)
    }
    // endregion

    // region TextInputCallback
    private fun setTextWithoutResponse(result: String?) {
        // Detaching textCallback keeps this programmatic text from being handled as an edit; it is
        // reattached afterwards, and the caret moves only when focused.
        contentTextView?.setCallback(null)
        contentTextView?.setText(result)
        if (contentTextView?.isFocused == true) {
            contentTextView?.setSelection(result?.length ?: 0)
        }
        contentTextView?.setCallback(textCallback)
    }

    /*
    格式化文本
    根据decimalDigits 调整格式化值
     */
    private fun formatText(text: String?): String {
        // Empty or null text gives ""; text that does not parse as a number gives "0".
        if (TextUtils.isEmpty(text)) return ""
        val default = ""
        if (text == null) return default
        // Commas are removed first so already formatted text can be reformatted.
        var textToFormat = text.replace(",", "")
        if (!isSafeText(textToFormat)) {
            textToFormat = "0"
            return textToFormat
        } else {
            // The sign is removed and reinserted at the end so separators group only digits.
            var isNegateiveNumber = false
            if (textToFormat.startsWith("-")) {
                isNegateiveNumber = true
                textToFormat = textToFormat.substring(1)
            }
            var float: String? = null
            // Only text containing a point is rounded; integers pass through apart from grouping.
            if (textToFormat.indexOf('.') != -1) {
                if (decimalDigits == 0) {
                    // With zero digits Math.round rounds halves up, so "2.5" becomes "3".
                    textToFormat = Math.round(textToFormat.toDouble()).toString()
                } else {
                    // Skipped only while decimalDigits still holds its initial sentinel, leaving
                    // the fraction as typed.
                    if (decimalDigits != 0xFFFF) {
                        // Scales, rounds and scales back: with 2 digits "3.14159" gives
                        // round(314.159) = 314, then 3.14.
                        textToFormat =
                            BigDecimal.valueOf(Math.round(textToFormat.toDouble() * Math.pow(10.0, decimalDigits.toDouble())) / Math.pow(
                                10.0,
                                decimalDigits.toDouble()
                            )).toPlainString()
                    }
                    // A whole result such as 2.999 rounded to 3.0 loses its ".0".
                    if (textToFormat.endsWith(".0")) {
                        textToFormat = textToFormat.substring(0, textToFormat.length - 2)
                    }
                    val index = textToFormat.indexOf('.')
                    if (index != -1) {
                        float = textToFormat.substring(index)
                        float = float.replace(".", "")
                        val fl = float.length
                        // The fraction is cut to decimalDigits characters only when it is at least
                        // that long; the sentinel never cuts.
                        if (1 <= decimalDigits && decimalDigits <= fl) {
                            float = float.substring(0, decimalDigits)
                        }
                        float = ".$float"
                        textToFormat = textToFormat.substring(0, index)
                    }
                }
            }
            val textStringBuilder = StringBuilder(textToFormat)
            if (isThousandSeparators) {
                // Reversing lets commas go every three digits from the right: "7654321" gets
                // commas at 3 and 7, giving "1,234,567" once reversed back.
                textStringBuilder.reverse()
                var index = 3
                while (index < textStringBuilder.length) {
                    textStringBuilder.insert(index, ',')
                    index += 4
                }
                textStringBuilder.reverse()
            }
            float?.let {
                val pointIndex = it.indexOf('.')
                textStringBuilder.append(if (pointIndex == -1) ".$it" else it)
            }

            if (isNegateiveNumber) {
                textStringBuilder.insert(0, '-')
            }
            return textStringBuilder.toString()
        }
    }

    //region 用户体验优化
    /**
     * 针对输入点的特殊处理(以小数点结尾的情况)
     * 如 12.
     */
    private fun isExceptionalCase(text: String?): Boolean {
        // True only when the first '.' is the last character, e.g. "12."; "1.2." is false.
        if (text.isNullOrBlank()) return false
        if (text.contains(".")) {
            val indexOfPoint = text.indexOf(".")
            val subString = text.substring(indexOfPoint, text.length)
            if (subString == ".") {
                return true
            }
        }
        return false
    }

    /**
     * 是否为非法格式，如0x,000等
     */
    private fun isIllegal(text: String?): Boolean {
        // Flags a dotless value starting with '0' such as "007", or two or more characters before
        // the first '.' such as "00.5"; "12.5" and "-5.0" also match, and getLenStr returns them
        // unchanged.
        if (text.isNullOrBlank()) {
            return false
        }
        if (!text.contains(".") && text.startsWith("0")) {
            return true
        }
        if (text.contains(".")) {
            val index = text.indexOf(".", ignoreCase = true)
            val substring = text.substring(0, index)
            if (substring.length >= 2) {
                return true
            }
        }
        return false
    }

    /**
     * 去除开头多余的0，若结果以小数点开头则补一个0
     * 0000.00 =>0.00
     */
    private fun getLenStr(text: String?): String {
        if (text.isNullOrBlank()) return ""
        val strLen = text.length
        val charArray = text.toCharArray()
        var start = 0

        // Finds the first character other than '0'; if every character is '0', start stays 0 and
        // the text is returned whole.
        for (i in 0 until strLen) {
            if ('0' != charArray[i]) {
                start = i
                break
            }
        }
        val substring = text.substring(start, strLen)
        val firstChar = substring.first()
        // "000.25" strips to ".25" and becomes "0.25".
        return if (firstChar == '.') {
            "0" + substring
        } else {
            substring
        }
    }

    //endregion

    private fun isSafeText(text: String): Boolean {
        return try {
            text.toDouble()
            true
        } catch (ex: Exception) {
            false
        }

    }

    // 去掉千分位逗号及小数部分末尾的0
    private fun cleanData(text: String?): String {
        if (text == null) return ""
        // Only text with exactly one '.' and a non-empty fraction changes: "3.50" becomes "3.5"
        // and "3.00" becomes "3", while "12." and "1.2.3" lose only their commas.
        var noComma = text.replace(",", "")
        val strings = noComma.split(".")
        val lastPart = strings.last()
        if (strings.size == 2 && lastPart.isNotEmpty()) {
            var validPart = lastPart
            while (validPart.isNotEmpty() && validPart[validPart.length - 1] == '0') {
                validPart = validPart.substring(0, validPart.length - 1)
            }
            validPart = if (validPart == "0") "" else validPart
            // An all-zero fraction is emptied by the loop, so the point is dropped too.
            validPart = if (validPart.isEmpty()) "" else ".$validPart"
            noComma = "${strings.first()}$validPart"
        }
        return noComma

    }

    //endregion

}
