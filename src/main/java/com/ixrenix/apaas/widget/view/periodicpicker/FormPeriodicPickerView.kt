/*
 * Displays a chosen periodic value as formatted text in a form row, lets the user pick a new one
 * through PeriodicPickerDialog, and clears it through the trailing icon. The raw value lives in
 * the value field, and both refresh and a dialog result pass it to updateView. updateView formats
 * it with PeriodicPickerFormatValueUtil, using combinedUnit and format, and shows a notice when
 * the day may be past a month's end. setCombinedUnit and setFormat only store their input, so call
 * them before refresh for the text to match. setReadonly swaps the icon and decides whether taps
 * do anything.
 */
package com.ixrenix.apaas.widget.view.periodicpicker

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.ThemeColor.Companion.xtPlaceholderTextColor
import com.ixrenix.apaas.base.component.ViewObservable
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.utils.numberMLText
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.R
import com.ixrenix.apaas.widget.manager.IconDataManager
import com.ixrenix.apaas.widget.view.FormBaseViewGroup

class FormPeriodicPickerView(context: Context, uiMode: String) : FormBaseViewGroup(context, uiMode, 0), FormViewBehavior<String> {


    private var tipText: TextView? = null
    /**
     * Raw value, not the displayed text; an empty string means nothing is selected.
     */
    private var value: String = ""
    /**
     * Kept as the enum's string value, because updateView compares it against those strings.
     */
    private var combinedUnit = PeriodicPickerCombinedUnit.DAY.value
    private var format = PeriodicPickerFormat.AUTO.value
    private var viewObservable: ViewObservable? = null
    private var contentTextView: TextView? = null
    private var arrowView: ImageView? = null
    private var callBack: CallBack? = null
    private var placeHolder: String = ""

    override fun initContentView(context: Context): View {
        val contentView = LayoutInflater.from(context)
            .inflate(R.layout.layout_preiodic_picker_view, this, false)
        contentTextView = contentView.findViewById(R.id.periodic_picker_content_text)
        arrowView = contentView.findViewById(R.id.periodic_picker__arrow)
        tipText = contentView.findViewById(R.id.periodic_picker_tip)
        // Tapping the text opens the dialog unless the field is read-only.
        contentTextView?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (isReadOnly) return
                showDialog()
            }
        })
        // When editable, the arrow acts as a clear button: refresh with a null value empties the
        // field and shows the placeholder, then the callback receives an empty string.
        arrowView?.setOnClickListener(object : OnSafeClickListener() {
            override fun onSafeClick(v: View) {
                if (isReadOnly) return
                val viewData = FormViewData<String>(null)
                refresh(viewData)
                callBack?.onCallBack("")
            }
        })
        return contentView
    }

    private fun showDialog() {
        // The dialog gets the current value and unit so it can start from the existing selection.
        PeriodicPickerDialog(context, value, combinedUnit, object : PeriodicPickerDialog.ResultHandler {
            override fun handle(text: String) {
                // The result is stored and shown only when a callback is set, because the
                // assignment runs inside callBack?.run.
                callBack?.run {
                    onCallBack(text)
                    value = text
                    updateView(text)
                }
            }
        }).show()
    }

    override fun getView(): View {
        return this
    }
    override fun refreshViewAfterValidate(isLegal: Boolean, msg: String?) {
        // A read-only field never shows a validation error, whatever isLegal is.
        this.errorTextView.visibility = if (isLegal || isReadOnly) GONE else VISIBLE
        this.errorTextView.text = msg
        this.errorLineView.visibility = if (isLegal || isReadOnly) GONE else VISIBLE
        // Showing or hiding the error row changes the view's height, so the observer is told.
        viewObservable?.onViewHeightChange()
    }

    override fun refresh(data: FormViewData<String>) {
        this.value = data.value ?: ""
        updateView(value)
    }

    override fun setReadonly(readonly: Boolean) {
        isReadOnly = readonly
        contentTextView?.setTextColor(if (readonly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack())
        if (readonly) {
            this.setOnClickListener(null)
            // The touch listener returns false, so touches still reach the view's default
            // handling.
            this.setOnTouchListener { _, _ -> false }
            refreshViewAfterValidate(true, "")
        } else {
            // In editable mode the whole row also opens the dialog when tapped.
            this.setOnClickListener(object : OnSafeClickListener() {
                override fun onSafeClick(view: View) {
                    showDialog()
                }
            })
        }
        updateViewStatus()
    }

    override fun setRequired(isRequired: Boolean) {
        titleView.setRequire(isRequired)
        isRequiredCtrl = isRequired
    }

    private fun updateViewStatus() {
        if (isReadOnly) {
            // Read-only mode shows a calendar icon; editable mode shows a delete icon that matches
            // the arrow's clear action.
            arrowView?.setImageBitmap(IconDataManager.getIcon(context, "calendar", ThemeColor.xpeReadonlyIconColor(), 30))
            updateViewClickStatus(false)
        } else {
            arrowView?.setImageBitmap(IconDataManager.getIcon(context, "del", ThemeColor.xpeClickableIconColor(), 30))
            updateViewClickStatus(true)
        }
    }

    private fun updateViewClickStatus(isClickable: Boolean) {
        contentTextView?.isClickable = isClickable
        arrowView?.isClickable = isClickable
    }

    private fun updateView(value: String) {
        var data = formatSelectedValue(value)
        var afterFormatValue = value
        var monthPart: String = ""
        // An empty value, or one the formatter turns into empty text, shows the placeholder,
        // falling back to a default prompt. In read-only mode it shows blank text instead, and the
        // month-end tip is hidden.
        if (value.isEmpty() || data.isNotEmpty().not()) {
            contentTextView?.text = if (isReadOnly) "" else translate(placeHolder.ifBlank { "请选择" })
            contentTextView?.setTextColor(context.xtPlaceholderTextColor())
            tipText?.visibility = GONE
            return
        }
        contentTextView?.text = translate(data)
        contentTextView?.setTextColor(if (isReadOnly) ThemeColor.flatDarkGray() else ThemeColor.flatLightBlack())
        // Extract the day (and month) part to decide whether the month-end tip is shown
        when (combinedUnit) {
            PeriodicPickerCombinedUnit.DAY.value -> {
                afterFormatValue = if (PeriodicPickerFormatValueUtil.isSafeInt(value)) value else ""
            }

            PeriodicPickerCombinedUnit.DAY_MINUTE.value -> {
                // Keeps the text before the first space as the day part.
                afterFormatValue = if (PeriodicPickerFormatValueUtil.isSafeDDhhMM(value)) value.substring(0, value.indexOf(" ")) else ""
            }

            PeriodicPickerCombinedUnit.MONTH_MINUTE.value -> {
                // The month is the text before the first hyphen, and the day is the text between
                // it and the first space. For example, "2-30 08:00" gives month "2" and day "30".
                afterFormatValue = if (PeriodicPickerFormatValueUtil.isSafeMMddHHmm(value)) {
                    monthPart = value.substring(0, value.indexOf("-"))
                    value.substring(value.indexOf("-") + 1, value.indexOf(" "))
                } else {
                    ""
                }
            }

            else -> {
                // MONTH, HOUR and HOUR_MINUTE never show the month-end tip.
                afterFormatValue = ""
            }
        }
        if (afterFormatValue.isNotEmpty() && isLastDay(monthPart, afterFormatValue)) {
            tipText?.visibility = VISIBLE
            tipText?.text = translate("没有\\(var)号的月份，后台将自动处理为当月最后一天", numberMLText(afterFormatValue))
        } else {
            tipText?.visibility = GONE
        }
    }

    private fun isLastDay(month: String, day: String): Boolean {
        return try {
            // The tip applies to a day above 28 in February, or in units with no month part. For
            // example, ("2", "30") and ("", "29") give true, while ("3", "30") gives false. A day
            // that is not a number gives false.
            month == "2" && day.toInt() > 28 || month.isEmpty() && day.toInt() > 28
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    fun setTitle(title: String) {
        // A blank title falls back to a default title.
        titleView.setTitle(translate(if (title.isBlank()) { "周期选择" }else { title}))
    }

    fun setPlaceHolder(placeHolder: String) {
        this.placeHolder = placeHolder
        // Only the hint is updated here; updateView reads the stored placeholder when the value is
        // empty.
        contentTextView?.hint = if (isReadOnly) "" else translate(placeHolder)
    }

    fun setCombinedUnit(combinedUnit: String) {
        // Does not redraw; the new unit takes effect on the next refresh or selection.
        this.combinedUnit = combinedUnit
    }

    fun setFormat(format: String) {
        this.format = format
    }

    fun setViewObservable(viewObservable: ViewObservable) {
        this.viewObservable = viewObservable
    }

    private fun formatSelectedValue(selected: String): String {
        return PeriodicPickerFormatValueUtil.formatDateValueToText(selected, combinedUnit, format)
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    interface CallBack {
        fun onCallBack(text: String)
    }
}
