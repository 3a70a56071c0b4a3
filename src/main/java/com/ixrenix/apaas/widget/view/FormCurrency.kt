/*
 * Shows an editable currency amount in a form row and switches it between a raw editing form and a
 * formatted display form. While the field has focus, textCallback reports each change and shows
 * the text cleaned by cleanData. On blur it rounds, pads and separates the value through
 * formatText, then fires the blur callback. Every programmatic text update goes through
 * setTextWithoutResponse, which detaches textCallback so the rewrite is not reported as a user
 * change. The mode given at construction sets height and background in relayout and modeDrawable,
 * and the readonly state feeds both the hint and the background fill.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.InputFilter
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.LinearLayout
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * @brief 金额视图
 *
 * @param context
 * @constructor
 */
class FormCurrency(
    context: Context,
    mode: String?,
    orientation: Int?,
    model: ViewBean,
) :
    FormBaseConstraintLayout(context, mode, orientation, model),
    FormViewBehavior<String> {

    /**
     * @brief 单位textview
     *
     */
    private val unitTextView = this.findViewById<TextView>(R.id.currency_view_unit)

    /**
     * @brief 金额内容textview
     *
     */
    private val contentTextView = this.findViewById<FormBaseEditText>(R.id.currency_view_content)

    /**
     * @brief 背景色框
     *
     */
    private val bgLayout = this.findViewById<LinearLayout>(R.id.layout_input_area)

    /**
     * @brief 小数位数
     *
     */
    var decimalDigits: Int = 2

    /**
     * @brief 千分位操作
     *
     */
    var isThousandSeparators: Boolean = false

    /**
     * @brief 货币符号
     *
     */
    var currencySymbol: String? = null

    /**
     * @brief 金额变化及失焦回调
     *
     */
    var callback: CurrencyCallback? = null

    /**
     * @brief 视图的通知类，抛出视图布局变动通知
     * 常用在文本，文本域等视图高度变动，需要更新视图区域
     *
     */
    var viewObservable: ViewObservable? = null

    /**
     * @brief 格式化数据
     *
     */
    private val textCallback = object : TextInputCallback {
        override fun textDidChange(text: String?) {
            // Reports the typed text with the currency symbol removed; thousands commas are left
            // in place.
            callback?.onCurrencyChange(text?.replace(currencySymbol ?: "", ""))
        }

        override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
            // On losing focus the value is trimmed, formatted and shown, and only then is the blur
            // event fired; on gaining focus the formatted text is turned back into plain digits
            // for editing.
            if (!isFocus) {
                // The predicate drops leading and trailing characters up to and including space,
                // so control characters go as well as blanks.
                var handleText = text?.trim { it <= ' ' } ?: ""
                handleText = formatText(handleText)
                setTextWithoutResponse(handleText)
                callback?.exeOnBlurEvent()
            } else {
                setTextWithoutResponse(cleanData(text))
            }
        }
    }


    init {
        contentTextView?.setCallback(textCallback)
        // These flags let the keyboard offer digits, a decimal point and a minus sign.
        contentTextView?.inputType =
            EditorInfo.TYPE_CLASS_NUMBER or EditorInfo.TYPE_NUMBER_FLAG_DECIMAL or EditorInfo.TYPE_NUMBER_FLAG_SIGNED
        relayout()
    }

    /**
     * @brief 初始化内容视图
     *
     * @param context
     * @return
     */
    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_currency_view, this, false)
    }

    /**
     * @brief 刷新数据
     *
     * @param data
     */
    override fun refresh(data: FormViewData<String>?) {
        // A focused field gets the raw value so the user's editing is not disturbed, with the
        // cursor at the end; an unfocused field gets the display format.
        if (contentTextView?.isFocused == true) {
            setTextWithoutResponse(data?.value)
            contentTextView?.setSelection(data?.value?.length ?: 0)
        } else {
            setTextWithoutResponse(formatText(data?.value))
        }
    }

    /**
     * @brief 获取视图
     *
     * @return
     */
    override fun getView(): View {
        return this
    }

    /**
     * @brief 校验刷新
     *
     * @param isLegal
     * @param msg
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // The error line stays hidden when the value is legal or the view is readonly; listeners
        // are told because its visibility changes the row height.
        errorTextView.visibility = if (isLegal || isReadOnly) View.GONE else View.VISIBLE
        errorTextView.text = msg
        this.viewObservable?.onViewHeightChange()
    }

    /**
     * @brief 设置required字样
     *
     * @param isRequired
     */
    override fun setRequired(isRequired: Boolean) {
        this.setViewRequire(isRequired)
        val value = this.contentTextView?.text?.toString() ?: ""
        // Once the field is optional, an empty value can no longer be in error, so any shown
        // message is hidden.
        if (!isRequired && TextUtils.isEmpty(value)) {
            this.errorTextView.visibility = GONE
        }
        this.viewObservable?.onViewHeightChange()
    }

    /**
     * @brief 设置只读
     *
     * @param readonly
     */
    override fun setReadonly(readonly: Boolean) {
        // isReadOnly must be set first because refreshViewAfterValidate, setHint and modeDrawable
        // all read it.
        isReadOnly = readonly
        contentTextView?.isEnabled = !readonly
        if (readonly) {
            refreshViewAfterValidate(true, "")
        }
        setHint()
        modeDrawable()
    }

    /**
     * @brief 设置label
     *
     * @param title
     */
    fun setTitle(title: String) {
        this.setTitleText(title)
    }

    /**
     * @brief 设置单位
     *
     * @param unit
     */
    fun setUnit(unit: String?) {
        this.unitTextView?.text = unit
    }

    /**
     * @brief 设置生效规则
     *
     * @param filters
     */
    fun setFilters(filters: Array<InputFilter>) {
        this.contentTextView?.filters = filters
    }

    /**
     * @brief 设置placeholder属性
     *
     * @param text
     */
    private var hint: String = ""
    fun setPlaceholder(text: String?) {
        // The text is kept in hint so setHint can apply it again whenever readonly changes.
        hint = text ?: ""
        setHint()
    }

    /**
     * @brief 设置文本文字对齐方式
     *
     * @param text
     */
    fun setTextAlign(text: String?) {
        text ?: return
        // A null value leaves the alignment unchanged; any unknown value falls back to TEXT_START.
        contentTextView?.textAlignment = convertToTextAlign(text, TextView.TEXT_ALIGNMENT_TEXT_START)
    }

    /**
     * @brief 转化文本对齐方式
     *
     * @param text 文本类型
     * @param align 默认
     * @return 文本对齐方式
     */
    private fun convertToTextAlign(text: String?, align: Int): Int {
        var result = align
        // For example "justify" matches no branch and returns the given default.
        when (text ?: "") {
            "center" -> result = TextView.TEXT_ALIGNMENT_CENTER
            "left" -> result = TextView.TEXT_ALIGNMENT_TEXT_START
            "right" -> result = TextView.TEXT_ALIGNMENT_TEXT_END
            else -> {}
        }
        return result
    }

    /**
     * @brief 设置hint字段
     *
     */
    private fun setHint() {
        if (!isReadOnly) {
            // Without a placeholder the hint is "0.00"; a readonly field shows no hint.
            contentTextView?.hint = if (TextUtils.isEmpty(hint)) "0.00" else hint
        } else {
            contentTextView?.hint = ""
        }
    }

    /**
     * @brief 布局复位
     *
     */
    private fun relayout() {
        fullContentView()
        modeDrawable()
        // Only "free" gets 8dp horizontal padding and has the base padding and background removed;
        // "compact" is 24dp high and every other mode is 36dp.
        when (mode) {
            "free" -> {
                resetLayoutHeight(36.0f)
                this.bgLayout?.setPaddingRelative(
                    DisplayUtil.dp2px(8.0f),
                    this.bgLayout.paddingTop,
                    DisplayUtil.dp2px(8.0f),
                    this.bgLayout.paddingBottom
                )
                cancelBgPadding()
                cancelBg()
            }
            "plain" -> {
                resetLayoutHeight(36.0f)
            }
            "compact" -> {
                resetLayoutHeight(24.0f)
            }
            else -> {
                resetLayoutHeight(36.0f)
            }
        }
    }

    /**
     * @brief 修改布局的高度
     *
     * @param height
     */
    private fun resetLayoutHeight(height: Float) {
        // The params object is edited and then assigned back so the new height takes effect.
        val layoutParams = getLayoutContent().layoutParams
        layoutParams.height = DisplayUtil.dp2px(height)
        getLayoutContent().layoutParams = layoutParams
    }

    /**
     * @brief 对齐模式设置背景
     *
     */
    private fun modeDrawable() {
        // Only "compact" and "plain" have no frame. Other modes get an 8dp rounded frame with a
        // 1dp bg3 stroke, filled bg2 when readonly, white in "free" and transparent otherwise.
        if (this.mode == "compact" || this.mode == "plain") {
            bgLayout?.background = null
        } else {
            val drawable = GradientDrawable()
            drawable.cornerRadius = DisplayUtil.dp2px(8.0f).toFloat()
            drawable.setStroke(DisplayUtil.dp2px(1.0f), context.getColor(R.color.bg3))
            drawable.setColor(
                if (this.isReadOnly) context.getColor(R.color.bg2)
                else {
                    if (this.mode == "free") Color.WHITE else Color.TRANSPARENT
                }
            )
            bgLayout?.background = drawable
        }
    }

    /**
     * @brief 格式化文本内容
     *
     * @param text 输入的文本内容
     * @return 精度转换以后的字符串，带逗号，带小数位
     */
    private fun formatText(text: String?): String {
        // Worked example with 2 digits, separators on and symbol "$": "-1234.5" becomes "1234.5",
        // then "1234.50" after rounding. The fraction becomes ".50", the integer part becomes
        // "1,234", the symbol and sign are added, and the result is "-$1,234.50".
        if (TextUtils.isEmpty(text)) return ""
        // 防止空值
        if (text == null) return ""
        // 删除所有逗号
        var target = text.replace(",", "")
        var negative = false
        // 判断负号
        if (target.startsWith("-")) {
            negative = true
            target = target.substring(1)
        }
        // 科学计数法转化精度
        try {
            if (target.isNotEmpty()) {
                // HALF_UP rounding turns "2.345" into "2.35", and toPlainString writes "1E+3" as
                // "1000.00". Text BigDecimal cannot parse, such as ".", throws; it is caught and
                // the text goes on unchanged.
                target = BigDecimal(target).setScale(decimalDigits, RoundingMode.HALF_UP).toPlainString() // 按小数位数四舍五入
            }
        } catch (_: Exception) {
        }
        var pointStr: String?
        // 分离小数点
        if (target.indexOf('.') != -1) {
            val after = target.substringAfter('.')
            val amount = after.length
            // After a successful parse the fraction already has exactly decimalDigits digits; the
            // cutting and zero padding here matter when parsing failed.
            pointStr = if (amount > decimalDigits) {
                after.take(decimalDigits)  // 不使用四舍五入，直接截取目标位数
            } else {
                after
            }
            // 不够补0
            if (amount < decimalDigits) {
                for (i in amount until decimalDigits) {
                    pointStr = "${pointStr}0"
                }
            }
            if (pointStr!!.isNotEmpty()) {
                pointStr = ".$pointStr"
            }
            target = target.substringBefore('.') //获取.之前的字符串
        } else {
            // A value with no point, such as one formatted with 0 digits, gets ".00" when 2 digits
            // are set and no fraction when 0 are set.
            pointStr = if (decimalDigits > 0) ".${"0".repeat(decimalDigits)}" else null
        }
        val stringBuilder = StringBuilder(target)
        // 千分位分割
        if (isThousandSeparators) {
            stringBuilder.reverse()
            // The digits are reversed so commas can be placed every three digits from the right;
            // each insert adds one character, so the next position is 4 further on. "1234567"
            // becomes "1,234,567". Because i must be below the length, "123" gets no leading
            // comma.
            var i = 3
            while (i < stringBuilder.length) {
                stringBuilder.insert(i, ",")
                i += 4
            }
            stringBuilder.reverse()
        }
        // 是否需要展开符号
        if (!currencySymbol.isNullOrEmpty() && !target.contains(currencySymbol!!)) {
            stringBuilder.insert(0, currencySymbol!!)
        }
        if (negative) {
            stringBuilder.insert(0, "-")
        }
        stringBuilder.append(pointStr ?: "")
        // An empty integer part leaves a leading point; for example "." formats to "0.00".
        if (stringBuilder.startsWith(".")) {
            return "0${stringBuilder}"
        }
        return stringBuilder.toString()
    }

    /**
     * @brief 清除数据
     *
     * @param text
     * @return 格式化后的数据
     */
    private fun cleanData(text: String?): String {
        // Undoes formatText for editing. For example "$1,234.50" loses commas and symbol to give
        // "1234.50"; the trailing zero is stripped to give "1234.5", and "12.00" becomes "12". The
        // fraction is changed only when there is exactly one point and digits follow it, so "12."
        // stays as typed.
        text ?: return ""
        var target = text.replace(",", "")
        if (!currencySymbol.isNullOrEmpty()) {
            target = target.replace(currencySymbol ?: "", "")
        }
        val split = target.split(".")
        var last = split.last()
        if (split.size == 2 && last.isNotEmpty()) {
            while (last.isNotEmpty() && last[last.length - 1] == '0') {
                last = last.substring(0, last.length - 1)
            }
            last = if (last == "0") {
                ""
            } else {
                last
            }
            last = if (last.isNotEmpty()) {
                ".$last"
            } else {
                last
            }
            target = split.first() + last
        }
        return target
    }

    /**
     * @brief 设置数据, 不影响响应链
     *
     * @param result
     */
    private fun setTextWithoutResponse(result: String?) {
        // Detaching the callback stops setText from calling textDidChange and onCurrencyChange. It
        // is attached again afterwards so later typing is reported.
        contentTextView?.setCallback(null)
        contentTextView?.setText(result)
        // The cursor is moved to the end only while focused, so the user keeps typing after the
        // new text.
        if (contentTextView?.isFocused == true) {
            contentTextView?.setSelection(result?.length ?: 0)
        }
        contentTextView?.setCallback(textCallback)
    }

}
