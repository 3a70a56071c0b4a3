/*
 * Implements a form field for choosing a date, wrapping a DatePickerTextView with a trailing icon
 * and two leading icons. A Builder or XML attributes fill the private fields, and both
 * constructors then call initView, which binds the child views and pushes every stored setting
 * into the picker. A picked date goes through innerMaxDateSelectListener: the observable is told
 * first, then the outside listener, then defValue is stored and the icons are redrawn. Clearing
 * through an icon goes through refresh, which reapplies the read-only state and so redraws the
 * icons. Limit strings such as "day(-30)" become picker bounds measured from the current time.
 */
package com.ixrenix.apaas.widget.view.date

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.bean.ViewBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.bean.CustomOption
import com.ixrenix.apaas.widget.util.ReadOnlyCopyHelper
import com.ixrenix.apaas.widget.view.FormBaseConstraintLayout
import java.util.Date

//时间选择控件
//时间选择控件，时间
class FormDatePickerView : FormBaseConstraintLayout, FormViewBehavior<DateValue> {
    /**
     * Checked with contains() in updateView, so any mode string holding "compact" or "grid" gets
     * the icon layout for those modes.
     */
    private var uiMode = "plain" //显示模式: free/plain, compact, grid
    private lateinit var datePickerView: DatePickerTextView
    private lateinit var frontFlagView: ImageView
    private lateinit var backFlagView: ImageView
    private lateinit var beforeFlagView: ImageView

    private var textSize: String? = null
    private var textColor: String? = null
    private var hiddenClearBtn: String? = null
    private var isReadonly: Boolean? = null
    private var title: String? = null
    private var require: Boolean = false
    private var xmlmodel: Boolean = false
    private var hint: String? = null
    private var lowerLimit: String? = null
    private var upperLimit: String? = null
    /**
     * Current value, kept in step with the picker; whether it is null decides if the trailing icon
     * shows the clear bitmap and if an icon tap clears.
     */
    private var defValue: DateValue? = null
    private var format: String? = null
    private var unit: DateUnit? = null
    private var customOptions: List<CustomOption>? = null
    /**
     * Parsed from upperLimit and lowerLimit; stays null when the string is empty or fails to
     * parse, and the picker bound is then left unchanged.
     */
    private var maxTime: DateValue? = null
    private var minTime: DateValue? = null
    private var onDateselectListener: OnDateSelectListener? = null
    private var viewObservable: ViewObservable? = null
    private var onReqCurrTimeListener: OnReqCurrTimeListener? = null

    /**
     * The order is fixed: the observable hears the new date before the outside listener does, and
     * only then are defValue and the icons updated. The picker is also switched from the
     * single-line hint layout to multi-line text that is cut at the start.
     */
    var innerMaxDateSelectListener: OnDateSelectListener = object : OnDateSelectListener {
        override fun onDateSelected(calendar: Date?) {
            //先
            viewObservable?.onViewDataChange(FormViewData(calendar))
            //后
            onDateselectListener?.onDateSelected(calendar)
            defValue = DateValue(calendar)
            datePickerView.setMaxLines(99)
            datePickerView.setSingleLine(false)
            datePickerView.setEllipsize(TextUtils.TruncateAt.START)
            updateView()
        }

        // The index-based callback is not handled here and always answers false.
        override fun onDateSelected(index: Int, item: DateValue?): Boolean {
            return false
        }
    }

    /**
     * builder.viewBean must be set, or the !! throws before build and initView run.
     */
    constructor(context: Context, builder: Builder) : super(
        context,
        builder.uiMode,
        0,
        builder.viewBean!!
    ) {
        // build must come before initView, because initView reads the fields that build fills.
        this.build(builder)
        initView(false)

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.FormDatePicker)
        title = typedArray.getString(R.styleable.FormDatePicker_DateTitle)
        require = typedArray.getBoolean(R.styleable.FormDatePicker_DateRequire, false)
        xmlmodel = typedArray.getBoolean(R.styleable.FormDatePicker_xmlmodel, false)
        setReadOnly(typedArray.getBoolean(R.styleable.FormDatePicker_DateReadonly, false))
        hint = typedArray.getString(R.styleable.FormDatePicker_DateHint)
        format = typedArray.getString(R.styleable.FormDatePicker_DateFormat)

        // In the layout editor preview, the raw attributes are not scanned.
        if (!isInEditMode) {
            for (i in 0 until attrs.attributeCount) {
                val name = attrs.getAttributeName(i)
                val value = attrs.getAttributeValue(i)
                // The raw attribute value is parsed with toInt(), so a value that is not an
                // integer throws here.
                if ("DateUnit" == name && value != null) {
                    unit = DateUnit.matchAttrValue(value.toInt())
                }
            }
        }
        typedArray.recycle()
        initView(false)

    }

    /**
     * Only copies values into fields; nothing reaches the child views until initView or a setter
     * runs.
     */
    private fun build(builder: Builder) {
        require = builder.require
        setReadOnly(builder.readonly)
        title = builder.title
        hint = builder.hint
        unit = builder.unit
        customOptions = builder.customOptions
        lowerLimit = builder.lowerLimit
        upperLimit = builder.upperLimit
        format = builder.format
        defValue = builder.defValue
        hiddenClearBtn = builder.hiddenClearBtn
        uiMode = builder.uiMode
        onReqCurrTimeListener = builder.onReqCurrTimeListener
        textColor = builder.textColor
    }

    private fun initView(viewReuse: Boolean) {

        // A reused view (Builder.viewReuse) has its fields refreshed by build but returns here.
        // The child views keep what they showed until a setter or refresh is called.
        if (viewReuse) {
            return
        }

        datePickerView = findViewById(R.id.formview_datepicker_content)
        frontFlagView = findViewById(R.id.formview_datepicker_front)
        backFlagView = findViewById(R.id.formview_datepicker_back)
        beforeFlagView = findViewById(R.id.formview_datepicker_front1)

        // XML model forces end alignment, a negative content padding and hiddenClearBtn "1". The
        // trailing icon then never shows the clear bitmap and never clears on tap.
        if (xmlmodel) {
            setContentPadding(-8f)
            datePickerView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END)
            hiddenClearBtn = "1"
        }

        //设置单行显示
        if (!TextUtils.isEmpty(hint) && defValue == null) {
            datePickerView.setMaxLines(1)
            datePickerView.setSingleLine(true)
            datePickerView.setEllipsize(TextUtils.TruncateAt.END)
        }

        // The trailing icon clears where it shows the clear icon: hiddenClearBtn not "1", the view
        // editable and a value set. The arrow clears only when hiddenClearBtn is exactly "0". Else
        // each opens the dialog. The value is cleared and the icon reset before the listener is told
        // about null.
        frontFlagView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                //处理清空
                if ("0" == hiddenClearBtn && !isReadOnly() && defValue != null) {
                    refresh(FormViewData(null))
                    updateView()
                    onDateselectListener?.onDateSelected(null)
                } else {
                    datePickerView.showDialog()
                }
            }
        })

        backFlagView.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                //处理清空
                if ("1" != hiddenClearBtn && !isReadOnly() && defValue != null) {
                    refresh(FormViewData(null))
                    updateView()
                    onDateselectListener?.onDateSelected(null)
                } else {
                    datePickerView.showDialog()
                }
            }
        })

        // Routes every date picked in the dialog through the ordered handler above.
        datePickerView.setOnDateSelectListener(innerMaxDateSelectListener)

        setContentTextColor(textColor)
        setRequire(require)
        setReadonly(isReadOnly())
        // title must be non-null at this point, or the !! throws; a Builder without setTitle or
        // XML without DateTitle fails here.
        setTitle(title!!)
        setHint(hint)
        setUnit(unit)
        setCustomOptions(customOptions)
        // A null limit becomes "", which parseLimitTimeByUnit turns into null, so no bound is set.
        setLowerLimit(lowerLimit ?: "")
        setUpperLimit(upperLimit ?: "")
        setFormat(format)
        setDefValue(defValue)

    }

    /**
     * Both bitmaps are tinted with the text3 colour. "day" gives the calendar icon and
     * "close-circle" gives the clear icon.
     */
    fun updateView() {
        //清空按钮资源处理
        val bitmap =
            DateUnit.getBitmapByUnit(context, "day", context.getColor(R.color.text3))
        val clearBitmap = DateUnit.getBitmapByUnit(
            context,
            "close-circle",
            "",
            context.getColor(R.color.text3)
        )
        backFlagView.setImageBitmap(bitmap)
        beforeFlagView.setImageBitmap(bitmap)
        // When read-only in compact or grid mode, the calendar icon moves to the leading slot and
        // the trailing one is hidden; in other modes the leading one is hidden. Any error text is
        // also cleared.
        if (isReadOnly()) {
            if (uiMode.contains("compact") || uiMode.contains("grid")) {
                beforeFlagView.visibility = View.VISIBLE
                backFlagView.visibility = View.GONE
            } else {
                beforeFlagView.visibility = View.GONE
            }
            updateViewClickStatus(false)
            refreshViewAfterValidate(true, "")
        } else {
            if (uiMode.contains("compact") || uiMode.contains("grid")) {
                backFlagView.visibility = View.VISIBLE
            }
            // When editable, the trailing icon shows the clear bitmap only if hiddenClearBtn is
            // not "1" and a value is set, matching the condition its click handler checks.
            if ("1" == hiddenClearBtn || defValue == null) {
                backFlagView.setImageBitmap(bitmap)
            } else {
                backFlagView.setImageBitmap(clearBitmap)
            }
            updateViewClickStatus(true)
        }

    }

    private fun setRequire(require: Boolean) {
        this.require = require
        setViewRequire(require)
    }

    /**
     * Reapplying the hint is needed because setHint blanks it while read-only. The long-press copy
     * reads the picker text when pressed, not when set up.
     */
    override fun setReadonly(readonly: Boolean) {
        isReadonly = readonly
        setReadOnly(readonly)
        setHint(this.hint)
        datePickerView.setReadonly(readonly)
        updateView()

        if (readonly) {
            // 设置长按复制到粘贴板
            ReadOnlyCopyHelper.setupLongPressCopy(datePickerView) {
                datePickerView.text?.toString()
            }
        } else {
            ReadOnlyCopyHelper.clearLongPressCopy(datePickerView)
        }
    }

    private fun updateViewClickStatus(isClickable: Boolean) {
        datePickerView.isClickable = isClickable
        frontFlagView.isClickable = isClickable
        backFlagView.isClickable = isClickable
    }


    fun setTitle(title: String) {
        this.title = title
        setTitleText(title)
    }

    /**
     * When editable, an empty hint falls back to the translated default prompt; when read-only, no
     * hint is shown at all.
     */
    fun setHint(hint: String?) {
        this.hint = hint
        if (isReadOnly()) {
            datePickerView.setHint("")
        } else {
            datePickerView.setHint(if (TextUtils.isEmpty(hint)) translate("请选择") else hint)
        }
    }

    fun setContentTextColor(textColor: String?) {
        this.textColor = textColor
        // Empty or null colours fall back to the "text1" colour name.
        if (TextUtils.isEmpty(textColor)) {
            datePickerView.setTextColor(ColorUtil.parseColor("text1"))
        } else {
            datePickerView.setTextColor(ColorUtil.parseColor(textColor ?: "text1"))
        }
    }

    fun setUnit(unit: DateUnit?) {
        this.unit = unit
        datePickerView.setUnit(unit)
    }

    fun setCustomOptions(customOptions: List<CustomOption>?) {
        this.customOptions = customOptions
        datePickerView.setCustomOptions(customOptions)
    }

    /**
     * Reads from the picker, not from defValue, so it reflects what the picker holds.
     */
    override fun getData(): FormViewData<DateValue> {
        return FormViewData(datePickerView.data.value)
    }

    /**
     * The value is written to defValue first so that the setReadonly call below, through
     * updateView, picks the right trailing icon for it. The observable is then told that the
     * height may have changed.
     */
    override fun refresh(data: FormViewData<DateValue>) {
        defValue = data.value
        if (data.value != null) {
            datePickerView.refresh(FormViewData(data.value))
        } else {
            datePickerView.refresh(FormViewData(null))
        }
        setReadonly(isReadOnly())
        viewObservable?.onViewHeightChange()
    }

    /**
     * Example: "day(-30)" is parsed against the current time and passed to the picker as its
     * minimum Date. An empty or unparsable string leaves any earlier minimum in place.
     */
    fun setLowerLimit(lowerLimit: String) {
        this.lowerLimit = lowerLimit
        this.minTime = parseLimitTimeByUnit(lowerLimit)
        if (minTime != null) {
            setMinDate(Date(minTime!!.time))
        }
    }

    fun setUpperLimit(upperLimit: String) {
        this.upperLimit = upperLimit
        this.maxTime = parseLimitTimeByUnit(upperLimit)
        if (maxTime != null) {
            setMaxDate(Date(maxTime!!.time))
        }
    }

    fun setFormat(format: String?) {
        this.format = format
        datePickerView.setShowFormat(format)
        datePickerView.setShowFormat(format)
    }

    /**
     * A null value only clears the field here and is not pushed to the picker, which keeps
     * whatever it showed.
     */
    fun setDefValue(defValue: DateValue?) {
        this.defValue = defValue
        defValue?.let { datePickerView.refresh(FormViewData(defValue)) }
    }

    fun setMaxDate(maxDate: Date?) {
        datePickerView.setMaxDate(maxDate)
    }

    fun setMinDate(minDate: Date?) {
        datePickerView.setMinDate(minDate)
    }

    fun setOnDateSelectListener(onDateSelectListener: OnDateSelectListener?) {
        this.onDateselectListener = onDateSelectListener
    }

    fun setViewObservable(viewObservable: ViewObservable?) {
        this.viewObservable = viewObservable
    }


    override fun initContentView(context: Context): View {
        return LayoutInflater.from(context).inflate(R.layout.layout_datepicker_view, this, false)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
    }

    /**
     * Picks alignment and padding from getMode(). "card" and "plain" are end-aligned with 10dp on
     * both sides. "compact" is start-aligned with no padding. "free" is start-aligned with 10dp on
     * the right. "basic" and "grid" are start-aligned with a -2px left padding and apply textSize
     * when set.
     */
    private fun resetLayout() {
        val dp10 = DisplayUtil.dp2px(10f)
        when (getMode()) {
            "card", "plain" -> {
                setFlagVisibility(false)
                datePickerView.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END)
                datePickerView.setPadding(dp10, 0, dp10, 0)
            }

            "compact" -> {
                setFlagVisibility(true)
                datePickerView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START)
                datePickerView.setPadding(0, 0, 0, 0)
            }

            "free" -> {
                setFlagVisibility(false)
                datePickerView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START)
                datePickerView.setPadding(0, 0, dp10, 0)
            }

            "basic", "grid" -> {
                setFlagVisibility(true)
                if (!TextUtils.isEmpty(textSize)) {
                    datePickerView.setTextSize(SafeParser.safeToFloat(textSize))
                }
                if (!TextUtils.isEmpty(textColor)) {
                    runCatching {
                    }.onFailure {
                        it.printStackTrace()
                    }
                }
                datePickerView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START)
                datePickerView.setPadding(-2, 0, 0, 0)
            }
        }
    }

    override fun getView(): View {
        return this
    }

    override fun setRequired(isRequired: Boolean) {
        setRequire(isRequired)
    }

    // 例如 month(-1) : 上月，day(-30): 30天以前的日期
    fun parseLimitTimeByUnit(time: String): DateValue? {
        if (TextUtils.isEmpty(time)) return null
        try {
            var limit = time.replace(" ", "")
            var unit: String? = null
            if (limit.startsWith("year(")) {
                limit = limit.substring(5, limit.length - 1)
                unit = DateUnit.Year.value
            } else if (limit.startsWith("month(")) {
                limit = limit.substring(6, limit.length - 1)
                unit = DateUnit.Month.value
            } else if (limit.startsWith("day(")) {
                limit = limit.substring(4, limit.length - 1)
                unit = DateUnit.Day.value
            } else if (limit.startsWith("hour(")) {
                limit = limit.substring(5, limit.length - 1)
                unit = DateUnit.Hour.value
            } else if (limit.startsWith("minute(")) {
                limit = limit.substring(7, limit.length - 1)
                unit = DateUnit.Minute.value
            } else if (limit.startsWith("second(")) {
                limit = limit.substring(7, limit.length - 1)
                unit = DateUnit.Second.value
            }
            val value = limit.toInt()
            //获取系统时间
            val sysTime = onReqCurrTimeListener?.getTrueTime() ?: System.currentTimeMillis()
            val dateTime = DateUtil.getTimeStampWithCurTime(sysTime, unit, value)
            val dateValue = DateValue(dateTime)
            // The bound carries the field's own display format.
            dateValue.setFormat(this.format)
            return dateValue
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    // 例如 month(-1) : 上月，day(-30): 30天以前的日期
    fun parseLimitTime(time: String): String? {
        if (TextUtils.isEmpty(time)) return null
        try {
            var limit = time.replace(" ", "")
            if (limit.startsWith("year(")) {
                limit = limit.substring(5, limit.length - 1)
            } else if (limit.startsWith("month(")) {
                limit = limit.substring(6, limit.length - 1)
            } else if (limit.startsWith("day(")) {
                limit = limit.substring(4, limit.length - 1)
            } else if (limit.startsWith("hour(")) {
                limit = limit.substring(5, limit.length - 1)
            } else if (limit.startsWith("minute(")) {
                limit = limit.substring(7, limit.length - 1)
            } else if (limit.startsWith("second(")) {
                limit = limit.substring(7, limit.length - 1)
            }
            return limit
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * The error line shows only when the value is invalid and the field is editable; the message
     * text is set either way. Because the height may change, the observable is told.
     */
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String) {
        if (!isLegal && !isReadOnly()) {
            getErrorTextView().visibility = View.VISIBLE
        } else {
            getErrorTextView().visibility = View.GONE
        }
        getErrorTextView().text = msg
        viewObservable?.onViewHeightChange()
    }

    //创建这类视图的builder
    class Builder {
        private var context: Context? = null
        var uiMode: String = "plain"
        var viewBean: ViewBean? = null
        private var textSize: String? = null
        var textColor: String? = null
        var readonly: Boolean = false
        var require: Boolean = false
        var hiddenClearBtn: String? = null
        var title: String? = null
        var hint: String? = null
        //显示格式
        var unit: DateUnit? = null
        var customOptions: List<CustomOption>? = null
        var lowerLimit: String? = null
        var upperLimit: String? = null
        var format: String? = null
        var defValue: DateValue? = null
        var onReqCurrTimeListener: OnReqCurrTimeListener? = null

        fun setContext(context: Context): Builder {
            this.context = context
            return this
        }

        fun setUiMode(uiMode: String): Builder {
            this.uiMode = uiMode
            return this
        }

        fun setViewBean(viewBean: ViewBean): Builder {
            this.viewBean = viewBean
            return this
        }

        fun setTextSize(textSize: String?): Builder {
            this.textSize = textSize
            return this
        }

        fun setTextColor(textColor: String?): Builder {
            this.textColor = textColor
            return this
        }

        fun setReadonly(readonly: Boolean): Builder {
            this.readonly = readonly
            return this
        }

        fun setRequire(require: Boolean): Builder {
            this.require = require
            return this
        }

        fun setHiddenClearBtn(hiddenClearBtn: String?): Builder {
            this.hiddenClearBtn = hiddenClearBtn
            return this
        }

        fun setTitle(title: String?): Builder {
            this.title = title
            return this
        }

        fun setHint(hint: String?): Builder {
            this.hint = hint
            return this
        }

        fun setUnit(unit: DateUnit?): Builder {
            this.unit = unit
            return this
        }

        fun setCustomOptions(customOptions: List<CustomOption>?): Builder {
            this.customOptions = customOptions
            return this
        }

        fun setLowerLimit(lowerLimit: String?): Builder {
            this.lowerLimit = lowerLimit
            return this
        }

        fun setUpperLimit(upperLimit: String?): Builder {
            this.upperLimit = upperLimit
            return this
        }

        fun setFormat(format: String?): Builder {
            this.format = format
            return this
        }

        fun setDefValue(defValue: DateValue?): Builder {
            this.defValue = defValue
            return this
        }

        fun setOnReqCurrTimeListener(onReqCurrTimeListener: OnReqCurrTimeListener?): Builder {
            this.onReqCurrTimeListener = onReqCurrTimeListener
            return this
        }

        fun create(): FormDatePickerView {
            return FormDatePickerView(context!!, this)
        }

        /**
         * Reuses an existing view by copying this builder's fields into it without rebinding child
         * views; a null view passes through as null.
         */
        fun viewReuse(view: FormDatePickerView?): FormDatePickerView? {
            view?.build(this)
            view?.initView(true)
            return view
        }
    }

    private fun setFlagVisibility(isVisibility: Boolean) {
    }
}
